/*
 * Provides the SDK's static entry points: setup, permission checks, launching calls, hangup and
 * log upload. Both call paths check the application context, the microphone permission, core
 * initialization and their parameters in that order, and throw an Exception carrying a message at
 * the first failure. They then store call settings in FileUtils statics and start
 * PjsipMainActivity with a type extra of 0 for a loginName call or 1 for a service-number call.
 */
package com.caltavex.pjsipsdk.utils;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import sip.AudioController;
import sip.PjsipCore;
import sip.SipAccount;

import com.caltavex.pjsipsdk.page.PjsipMainActivity;

import util.FileUtils;
import util.NotificationHelper;

import config.AppConfig;

import net.ResultCallback;
import net.SipApiClient;

import java.util.Date;
import java.util.Map;

public class HollyPhoneManager {
    /**
     * Empty until init runs; each later init overwrites it.
     */
    public static  String initTime = "";
    public static void init(Application application) {
        Log.i("AAA", "33333");
        // Sets up the helpers with the Application in this order and then stamps initTime; calling
        // init again repeats every step.
        FileUtils.init(application);
        AppConfig.getInstance().init(application);
        NotificationHelper.init(application);
        AudioController.getInstance().init(application);
        initTime = FileUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");

    }

    /**
     * 发送日志
     */
    public static void sendPJSipLog() {
        // With no application context nothing is sent; otherwise the log file is uploaded as
        // PJSipLog.txt, and the callback reports success or failure by toast.
        Context appContext = FileUtils.getAppContext();
        if (appContext != null) {
            SipApiClient.getInstance().sendFile(FileUtils.getLogPath(FileUtils.appContext), "PJSipLog.txt", new ResultCallback<String>() {
                @Override
                public void onSuccess(String data) {
                    FileUtils.showToast(FileUtils.getAppContext(), "发送成功");
                }

                @Override
                public void onFailure(String error) {
                    FileUtils.showToast(FileUtils.getAppContext(), "发送失败");

                }
            });
        }
    }

    /**
     * 判断是否有权限
     */
    public static boolean checkPermissions(Context context) {
        return FileUtils.hasPermissions(context, getRequiredPermissions());
    }

    /**
     * 获取需要申请的权限
     */
    public static String[] getRequiredPermissions() {
        // From Android S on, BLUETOOTH_CONNECT is a runtime permission, and PJSipServeice's
        // receiver ignores Bluetooth events without it; older versions ask only for the
        // microphone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return new String[]{
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.BLUETOOTH_CONNECT
            };
        } else {
            return new String[]{
                    Manifest.permission.RECORD_AUDIO
            };
        }
    }

    /**
     * 通过完整loginName呼叫
     **/
    public static void call(Map<String, String> params) throws Exception {
        // The call type is reset to -1 before any check, so a call that then throws has still
        // cleared the previous call type.
        FileUtils.setCallType(-1);
        Context appContext = FileUtils.appContext;
        if (appContext == null) {
            throw new Exception("Applicaton Context 不存在");
        }
        if (!FileUtils.hasPermission(appContext, Manifest.permission.RECORD_AUDIO)) {
            throw new Exception("麦克风权限没有开启");
        }
        if (!PjsipCore.getInstance().isInitialized()) {
            throw new Exception("核心库初始化失败");
        }
        String loginName = params.get("loginName");
        String password = params.get("password");
        String phoneNum = params.get("phoneNum");
        String extraParams = params.get("extraParams");
        if (TextUtils.isEmpty(loginName)) {
            throw new Exception("loginName 参数为空");
        }
        if (TextUtils.isEmpty(password)) {
            throw new Exception("password 参数为空");
        }
        if (TextUtils.isEmpty(phoneNum)) {
            throw new Exception("phoneNum 参数为空");
        }
        // The loginName needs a non-empty part after the first @. For example, 1001@acme passes
        // with account acme; 1001@ fails because split drops the trailing empty part; @acme
        // passes; and with a@b@c the account is b.
        if (!loginName.contains("@") || loginName.split("@").length < 2 || TextUtils.isEmpty(loginName.split("@")[1])) {
            throw new Exception("账户名格式有问题");
        }
        // noticeTitle is a shared static, so a missing or empty title keeps whatever an earlier
        // call set.
        if (!TextUtils.isEmpty(params.get("noticeTitle"))) {
            FileUtils.noticeTitle = params.get("noticeTitle");
        }
        String account = loginName.split("@")[1];
        // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a non-Activity
        // context; type 0 marks the loginName path.
        appContext.startActivity(
                new Intent(appContext, PjsipMainActivity.class)
                        .putExtra("type", 0)
                        .putExtra("account", account)
                        .putExtra("loginName", loginName)
                        .putExtra("password", password)
                        .putExtra("phone", phoneNum)
                        .putExtra("extraParams", extraParams)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        );
    }

    /**
     * 设置额外参数后通过完整loginName呼叫
     **/
    public static void call(Map<String, String> params, String extraParams) throws Exception {
        // Stores the extra headers globally before the call; nothing in this class clears them, so
        // the one-argument overload leaves them in place.
        FileUtils.setExtraHeaders(extraParams);
        call(params);
    }

    /**
     * 直接呼叫serviceNumber
     **/
    public static void callServiceNumber(Map<String, String> params, int callType) throws Exception {
        Context appContext = FileUtils.getAppContext();
        if (appContext == null) {
            throw new Exception("Applicaton Context 不存在");
        }
        // Same first checks as call, but with no loginName, no password and no @ format.
        if (!FileUtils.hasPermission(FileUtils.appContext, Manifest.permission.RECORD_AUDIO)) {
            throw new Exception("麦克风权限没有开启");
        }
        if (!PjsipCore.getInstance().isInitialized()) {
            throw new Exception("核心库初始化失败");
        }
        String account = params.get("account");
        String serviceNumber = params.get("serviceNumber");
        String phoneNum = params.get("phoneNum");
        String extraParams = params.get("extraParams");
        if (TextUtils.isEmpty(account)) {
            throw new Exception("account 参数是空");
        }
        if (TextUtils.isEmpty(serviceNumber)) {
            throw new Exception("serviceNumber 参数是空");
        }
        if (TextUtils.isEmpty(phoneNum)) {
            throw new Exception("phoneNum 参数是空");
        }
        // The call type is stored as given, without the -1 reset that call makes.
        FileUtils.callType = callType;

        if (!TextUtils.isEmpty(params.get("noticeTitle"))) {
            FileUtils.noticeTitle = params.get("noticeTitle");
        }
        FileUtils.appContext.startActivity(new Intent(
                FileUtils.appContext,
                PjsipMainActivity.class
        ).putExtra("type", 1)
                .putExtra("account", account)
                .putExtra("serviceNumber", serviceNumber)
                .putExtra("phone", phoneNum)
                .putExtra("extraParams", extraParams)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * 直接呼叫serviceNumber
     **/
    public static void callServiceNumber(Map<String, String> params, int callType, String serviceNumber) throws Exception {
        // Sets the call type, the global serviceNumber and the title, then delegates, which sets
        // the type and title again. The map must still hold its own non-empty serviceNumber, or
        // the delegate throws even when this argument is set.
        FileUtils.setCallType(callType);
        FileUtils.serviceNumber = serviceNumber;
        if (!TextUtils.isEmpty(params.get("noticeTitle"))) {
            FileUtils.noticeTitle = params.get("noticeTitle");
        }
        callServiceNumber(params, callType);
    }

    /**
     * 挂断
     **/
    public static boolean hangup() {
        // Returns false when there is no account; otherwise it returns what the account's hangup
        // reports.
        SipAccount defaultPJSipAccount = PjsipCore.getInstance().getAccount();
        if (defaultPJSipAccount != null) {
            return defaultPJSipAccount.hangup();
        }
        return false;
    }

}
