package com.caltavex.pjsip.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Process;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.caltavex.pjsip.base.PJSipApplication;
import com.caltavex.pjsip.views.PhoneFloatView;

import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 通用工具类
 */
public class PJSipCommonUtils {

    /**
     * getApplication上下文
     *
     * @return
     */
    public static Context getContext() {
        // Every helper in this class goes through this application-wide context. It must be set
        // before any of them is called.
        return PJSipApplication.context;
    }

    /**
     * getApplication线程handler
     *
     * @return
     */
    public static Handler getHandler() {
        return PJSipApplication.getHandler();
    }

    /**
     * getMainThread ID
     *
     * @return
     */
    public static int getMainThreadId() {
        return PJSipApplication.getMainThreadId();
    }

    /**
     * 判断是否在主线程
     *
     * @return
     */
    public static boolean isRunMainThread() {
        //当前线程id是否为主线程id
        int myTid = Process.myTid();
        // Both values are kernel thread ids from Process.myTid, not Java Thread ids, so the stored
        // main id must be of the same kind.
        int mainTid = getMainThreadId();
        return mainTid == myTid;
    }

    /**
     * 确保在主线程中运行
     */
    public static void runOnUiThread(Runnable runnable) {
        // On the main thread the runnable runs at once. From other threads it is queued and this
        // method returns before it runs.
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
        return getContext().getResources().getDimensionPixelSize(id);
    }

    /**
     * 获得对应颜色值
     *
     * @param id 对应id值
     * @return
     */
    public static int getColor(int id){
        return getContext().getResources().getColor(id);
    }

    /**
     * 获得对应字符串数组
     *
     * @param id 对应id值
     * @return
     */
    public static List<String> getStringArray(int id){
        // Arrays.asList gives a fixed-size list, so add or remove throws
        // UnsupportedOperationException.
        return Arrays.asList(getContext().getResources().getStringArray(id));
    }

    public static Bitmap getBitmap(int id){
        // decodeResource returns null for resources that are not bitmaps, such as vector
        // drawables.
        return BitmapFactory.decodeResource(getContext().getResources(), id);
    }

    /**
     * dp转px
     *
     * @return
     */
    public static int dpToPx(int dp){
        Resources r = getContext().getResources();
        // The cast truncates. For example, 5 dp at density 2.625 is 13.125, which becomes 13 px.
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
        return px;
    }

    /**
     * 获取屏幕宽、高
     *
     * @return
     */
    public static int getScreenWidth(){
        return getContext().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(){
        return getContext().getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 显示Toast信息
     *
     * @param msg
     */
    public static void showToast(Context context,String msg) {
        // Must be called on a thread with a Looper. From background threads, use
        // showMainThreadToast.
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 线程 显示Toast信息
     *
     * @param msg
     */
    public static void showMainThreadToast(final Context context,final String msg) {
        //确保在主线程中运行
        runOnUiThread(new Runnable() {
            @Override public void run() {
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
        return getContext().getPackageName();
    }


    // dp转px
    public static int dipToPixels(Context context, int dip) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
                context.getResources().getDisplayMetrics());
    }

    public static WindowManager.LayoutParams getCallphoneWindowLayoutParams(){
        // 创建LayoutParams
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.START | Gravity.TOP;
        // The window starts at the position last saved by PhoneFloatView. restoreLocation resets
        // it to the top-left corner.
        lp.x = PhoneFloatView.layoutParamsX;
        lp.y = PhoneFloatView.layoutParamsY;
        // NOT_TOUCH_MODAL lets touches outside the window reach the app behind it. NOT_FOCUSABLE
        // keeps key input away from the window.
        lp.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        lp.format = PixelFormat.TRANSPARENT;
        // TYPE_APPLICATION_OVERLAY takes the place of TYPE_PHONE from Android O on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            lp.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        return lp;
    }


    public static boolean checkPermission(Context context,String permission){
        boolean isGranted = true;
        // Before API 23 permissions are granted at install, so this returns true there.
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                isGranted = false;
            }
        }
        return isGranted;
    }


    private static Timer mTimer;

    /**
     * mTimer stays non-null for 500 ms after a start, and calls within that window do not
     * reschedule. cancelTime ends the window early.
     */
    public static void startTimer(){
        if(mTimer == null){
            mTimer = new Timer();
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    mTimer = null;
                }
            },500);
        }
    }

    public static void cancelTime(){
        if(mTimer != null){
            mTimer.cancel();
            mTimer = null;
        }
    }
}
