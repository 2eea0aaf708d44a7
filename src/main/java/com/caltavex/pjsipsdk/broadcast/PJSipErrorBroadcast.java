/*
 * Sends the SDK's error reports as broadcasts. Login and call errors use separate actions but
 * carry the same two extras, an int code and a string message. Both go through send, which limits
 * delivery to the sending app's own package.
 */
package com.caltavex.pjsipsdk.broadcast;

import android.content.Context;
import android.content.Intent;

/**
 * SDK 向宿主应用报告错误的广播：只发给本应用（隐式广播 + setPackage），附带 code 与 msg
 */
public class PJSipErrorBroadcast {
    public static final String ACTION_LOGIN_ERROR = "com.caltavex.hollyphone.ACTION_LOGIN_ERRO";
    public static final String ACTION_CALL_ERROR = "com.caltavex.hollyphone.ACTION_CALL_ERROR";
    public static final String EXTRA_CODE = "code";
    public static final String EXTRA_MSG = "msg";

    /** 获取域名或登录信息失败 */
    public static final int PJSIP_LOGIN_REQUEST_ERRORCODE = 1001;
    /** 呼叫失败 */
    public static final int PJSIP_CALL_ERRORCODE = 1002;
    /** 通话中的网络质量（"bad" / "normal"） */
    public static final int PJSIP_CALL_NET = 1003;

    public static void sendPJSipLoginErrorBroadcast(Context context, int code, String msg) {
        send(context, ACTION_LOGIN_ERROR, code, msg);
    }

    public static void sendPJSipCallErrorBroadcast(Context context, int code, String msg) {
        send(context, ACTION_CALL_ERROR, code, msg);
    }

    /**
     * setPackage lets the intent reach only components of this package, such as the host app's
     * receiver, and not other installed apps.
     */
    private static void send(Context context, String action, int code, String msg) {
        context.sendBroadcast(new Intent(action)
                .setPackage(context.getPackageName())
                .putExtra(EXTRA_CODE, code)
                .putExtra(EXTRA_MSG, msg));
    }
}
