/*
 * Static helpers shared across the SDK, backed by the Application context, main-thread Handler and
 * thread id that init stores. The resource, screen, toast and thread helpers read these, so init
 * must run first, on the main thread. The class also holds call settings in public static fields
 * and builds the WindowManager params for the floating call window from PhoneFloatView's saved
 * position. It further checks runtime permissions, wraps SharedPreferences, validates host[:port]
 * strings and runs a one-shot 500 ms timer.
 */
package util;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.caltavex.pjsip.base.PJSipApplication;
import com.caltavex.pjsip.views.PhoneFloatView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * 通用工具类
 */
public class FileUtils {

    /**
     * null until init runs; the helpers that call methods on it throw NullPointerException before
     * then.
     */
    public static Context appContext;
    private static Handler mHandler;
    /**
     * Thread id, from Process.myTid(), of the thread that called init; isRunMainThread compares
     * against it.
     */
    private static int mainThreadId;

    /** 呼叫类型、通知标题、服务号、额外参数（HollyPhoneManager 写入） */
    public static int callType = -1;
    /**
     * When non-empty, noticeTitle replaces the default title in getChannelName.
     */
    public static String noticeTitle = "";
    public static String serviceNumber = "";
    public static String extraHeaders = "";

    /**
     * Name of the SharedPreferences file that holds the install id for getAppUnique.
     */
    private static final String APP_STORE = "pjsip_sdk";

    /**
     * 保存应用上下文、主线程 handler 与主线程 id，并注册通话界面的悬浮窗回调；须在主线程调用
     */
    public static void init(Application application) {
        appContext = application;
        mHandler = new Handler(Looper.getMainLooper());
        // Recorded here because isRunMainThread treats whichever thread called init as the main
        // thread.
        mainThreadId = Process.myTid();
        application.registerActivityLifecycleCallbacks(new PJSipApplication.MyActivityLifecycleCallbacks());
    }

    /**
     * getApplication上下文
     *
     * @return
     */
    public static Context getAppContext() {
        return appContext;
    }

    /**
     * getApplication线程handler
     *
     * @return
     */
    public static Handler getHandler() {
        return mHandler;
    }

    /**
     * getMainThread ID
     *
     * @return
     */
    public static int getMainThreadId() {
        return mainThreadId;
    }

    /**
     * 判断是否在主线程
     *
     * @return
     */
    public static boolean isRunMainThread() {
        //当前线程id是否为主线程id
        int myTid = Process.myTid();
        int mainTid = getMainThreadId();
        return mainTid == myTid;
    }

    /**
     * 确保在主线程中运行
     */
    public static void runOnMainThread(Runnable runnable) {
        // On the main thread the runnable runs before this method returns; from any other thread
        // it is only queued and runs later.
        if (isRunMainThread()) {
            //在主线程
            runnable.run();
        } else {
            //在子线程 ——>将其放到加入到消息队列
            getHandler().post(runnable);
        }
    }

    /**
     * 获得对应尺寸值
     *
     * @param id 对应id值
     * @return
     */
    public static int getDimension(int id){
        return getAppContext().getResources().getDimensionPixelSize(id);
    }

    /**
     * 获得对应颜色值
     *
     * @param id 对应id值
     * @return
     */
    public static int getColor(int id){
        return getAppContext().getResources().getColor(id);
    }

    /**
     * 获得对应字符串数组
     *
     * @param id 对应id值
     * @return
     */
    public static List<String> getStringArray(int id){
        // Arrays.asList gives a fixed-size list backed by the array, so add or remove throws
        // UnsupportedOperationException.
        return Arrays.asList(getAppContext().getResources().getStringArray(id));
    }

    public static Bitmap getBitmap(int id){
        return BitmapFactory.decodeResource(getAppContext().getResources(), id);
    }

    /**
     * dp转px
     *
     * @return
     */
    public static int dpToPx(int dp){
        Resources r = getAppContext().getResources();
        // applyDimension returns a float that the cast truncates; for example, 5dp at density 2.75
        // is 13.75 and becomes 13.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
    }

    /**
     * 获取屏幕宽、高
     *
     * @return
     */
    public static int getScreenWidth(){
        return getAppContext().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(){
        return getAppContext().getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 线程 显示Toast信息
     *
     * @param msg
     */
    public static void showToast(final Context context,final String msg) {
        //确保在主线程中运行
        runOnMainThread(new Runnable() {
            @Override public void run() {
                // The runnable captures the context, so a posted toast uses that context later,
                // when the main thread runs it.
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * 获取包名
     *
     * @return
     */
    public static String getPackageName() {
        return getAppContext().getPackageName();
    }


    // dp转px
    public static int dipToPixels(Context context, int dip) {
        // The same conversion as dpToPx, but with the given context, so it works before init has
        // stored appContext.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
                context.getResources().getDisplayMetrics());
    }

    public static WindowManager.LayoutParams getCallphoneWindowLayoutParams(){
        // 创建LayoutParams
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // START|TOP gravity makes x and y offsets from the top-left corner, which PhoneFloatView's
        // drag and snap arithmetic relies on.
        lp.gravity = Gravity.START | Gravity.TOP;
        lp.x = PhoneFloatView.layoutParamsX;
        lp.y = PhoneFloatView.layoutParamsY;
        // NOT_FOCUSABLE together with NOT_TOUCH_MODAL leaves key input, and touches outside the
        // window, to the app underneath.
        lp.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        lp.format = PixelFormat.TRANSPARENT;
        // TYPE_APPLICATION_OVERLAY is required from Android O on; earlier versions use TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            lp.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        return lp;
    }


    public static boolean hasPermission(Context context,String permission){
        boolean isGranted = true;
        // Before API 23 permissions are granted at install, so this returns true there.
        // BLUETOOTH_CONNECT is a runtime permission only from API 31.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && !(Manifest.permission.BLUETOOTH_CONNECT.equals(permission) && Build.VERSION.SDK_INT < Build.VERSION_CODES.S)) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                isGranted = false;
            }
        }
        return isGranted;
    }


    /**
     * Stops at the first missing permission; an empty array returns true.
     */
    public static boolean hasPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (!hasPermission(context, permission)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 应用安装唯一标识，首次使用时生成并保存
     */
    public static String getAppUnique(Context context) {
        SharedPreferences sp = context.getSharedPreferences(APP_STORE, Context.MODE_PRIVATE);
        String unique = sp.getString("appUnique", "");
        // The id is created on the first call and stored with apply(), so it is returned before
        // the write reaches disk.
        if (unique.isEmpty()) {
            unique = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("appUnique", unique).apply();
        }
        return unique;
    }

    public static String getString(Context context, String store, String key, String defValue) {
        return context.getSharedPreferences(store, Context.MODE_PRIVATE).getString(key, defValue);
    }

    public static void putString(String store, String key, String value) {
        // Uses appContext, so init must have run first; apply() writes asynchronously.
        appContext.getSharedPreferences(store, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    /** 清空整个存储 */
    public static void removeString(String store) {
        appContext.getSharedPreferences(store, Context.MODE_PRIVATE).edit().clear().apply();
    }

    private static final Pattern IPV4 = Pattern.compile("((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");
    /**
     * The lookahead caps the whole name at 253 characters. Each dot-separated label is 1 to 63
     * letters, digits or hyphens and neither starts nor ends with a hyphen.
     */
    private static final Pattern HOST = Pattern.compile("(?=.{1,253}$)([A-Za-z0-9]([A-Za-z0-9-]{0,61}[A-Za-z0-9])?)(\\.[A-Za-z0-9]([A-Za-z0-9-]{0,61}[A-Za-z0-9])?)*");

    /**
     * "host[:port]" 或 "ip[:port]" 的格式检查，不做域名解析（在主线程调用）
     */
    public static boolean isValidAddress(String address) {
        if (address == null) {
            return false;
        }
        String host = address;
        // Only the text after the last colon is taken as the port, so "host.test:5060" splits into
        // host.test and 5060, while a port of 0 or 70000 fails.
        int colon = address.lastIndexOf(':');
        if (colon >= 0) {
            host = address.substring(0, colon);
            String port = address.substring(colon + 1);
            // The digit check runs first, so parseInt sees only digits, and at most five digits
            // cannot overflow an int.
            if (!port.matches("\\d{1,5}") || Integer.parseInt(port) < 1 || Integer.parseInt(port) > 65535) {
                return false;
            }
        }
        if (host.matches("[\\d.]+")) {
            return IPV4.matcher(host).matches();
        }
        return HOST.matcher(host).matches();
    }

    /**
     * 通话通知标题：设置了 noticeTitle 时用它，否则用通话渠道名
     */
    public static String getChannelName() {
        // null and empty both fall back to the fixed default title.
        return noticeTitle == null || noticeTitle.isEmpty() ? "Sip电话" : noticeTitle;
    }

    public static String formatDate(Date date, String pattern) {
        // A new SimpleDateFormat is built on each call, so no formatter instance is shared between
        // threads.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /**
     * 日志文件路径（Logger 写入，sendPJSipLog 上传）
     */
    public static String getLogPath(Context context) {
        return new File(context.getFilesDir(), "PJSipLog.txt").getPath();
    }

    public static void setCallType(int type) {
        callType = type;
    }

    public static void setExtraHeaders(String headers) {
        extraHeaders = headers;
    }

    private static Timer mTimer;

    /**
     * Starts a 500 ms window only when none is running, so a call inside the window does nothing.
     * When the window expires, the task cancels its own Timer and clears mTimer only if mTimer is
     * still that Timer, so a timer started after cancelTime is left alone.
     */
    public static synchronized void startTimer(){
        if(mTimer == null){
            final Timer timer = new Timer();
            mTimer = timer;
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timer.cancel();
                    synchronized (FileUtils.class) {
                        if (mTimer == timer) {
                            mTimer = null;
                        }
                    }
                }
            },500);
        }
    }

    /**
     * Ends the window early, so the next startTimer call starts a fresh one.
     */
    public static synchronized void cancelTime(){
        if(mTimer != null){
            mTimer.cancel();
            mTimer = null;
        }
    }
}
