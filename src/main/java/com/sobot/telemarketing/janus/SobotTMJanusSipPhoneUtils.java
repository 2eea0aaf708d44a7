/*
 * Starts and stops the phone service and registers a SIP account with the shared SobotJanusClient,
 * all through static methods. setAccount stores the credentials in static fields that registerUser
 * and getmUsername read, so it must run before login, or registration is skipped with only a log
 * line. On Android O and later the service is started with startForegroundService, and on earlier
 * versions with startService. accept sends the call's jsep to the service as an "accept" action
 * intent instead of calling the client directly.
 */
package com.sobot.telemarketing.janus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.sobot.callbase.api.SobotCallBaseUrl;
import com.sobot.callbase.janus.SobotJanusClient;
import com.sobot.telemarketing.service.SobotTMJanusService;
import com.sobot.utils.SobotLogUtils;

public class SobotTMJanusSipPhoneUtils {

    private static String TAG = SobotTMJanusSipPhoneUtils.class.getSimpleName();
    /**
     * Shared by every caller of this class and null until setAccount runs;
     * SobotTMRegistrationListener reads the username through getmUsername as the bound extension.
     */
    private static String mUsername;
    private static String mPassword;
    private static String mServerIp;
    /**
     * 启动话机服务
     */
    public static void startService(Context context) {
        // While isServiceRunning reports true this does nothing, so repeated calls send no further
        // start requests.
        if (!SobotTMJanusService.isServiceRunning()) {
            Intent intent = new Intent(context, SobotTMJanusService.class);
            // API 26 and later restrict background startService, so startForegroundService is used
            // there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        }
    }

    /**
     * 服务是否运行
     */
    public static boolean isServiceRun() {
        if (SobotTMJanusService.isServiceRunning()) {
            return true;
        }
        return false;
    }

    /**
     * 停止服务
     */
    public static void stopService(Context context) {
        context.stopService(new Intent(context, SobotTMJanusService.class));
    }


    /**
     * Nothing is checked here; empty or null values are only rejected later in registerUser.
     */
    public static void setAccount(String username, String password, String serverIp) {
        mUsername = username;
        mPassword = password;
        mServerIp = serverIp;
    }

    public static void login(Context context) {
        // A null context skips registration; otherwise the context is not used.
        if (context != null) {
            registerUser();
        }
    }

    private static void registerUser() {
        // Each of the three checks logs and returns without registering, and the caller gets no
        // error.
        if (TextUtils.isEmpty(mUsername)) {
            SobotLogUtils.i("账号名 mUsername  不能为空  ");
            return;
        }
        if (TextUtils.isEmpty(mPassword)) {
            SobotLogUtils.i("密码 mPassword 不能为空  ");
            return;
        }
        if (TextUtils.isEmpty(mServerIp)) {
            SobotLogUtils.i("注册地址 mServerIp 不能为空 ");
            return;
        }
        SobotLogUtils.i("registerUser mUsername = " + mUsername);
        SobotLogUtils.i("registerUser mPassword = ******");
        SobotLogUtils.i("registerUser mServerIp = " + mServerIp);

        SobotJanusClient.getInstance().register(SobotCallBaseUrl.getSipProxy(), "sip:" + mUsername +
                "@" + mServerIp, mPassword);

    }

    public static void logoutUser() {
        SobotJanusClient.getInstance().unRegister(null,false);
    }

    public static void accept(Context context, String jsep) {
        // Unlike startService there is no running check, so the intent is delivered even when the
        // service is already running.
        Intent intent = new Intent(context, SobotTMJanusService.class);
        intent.setAction("accept");
        intent.putExtra("jsep", jsep);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    public static void hangUp() {
        SobotJanusClient.getInstance().hangUp();
    }

    public static void isOpenLog(boolean isOpen) {

    }

    public static void callRingin(Activity activity) {


    }

    public static String getmUsername() {
        return mUsername;
    }

    public static void toggleMicro(boolean mEnableMic) {

    }
}
