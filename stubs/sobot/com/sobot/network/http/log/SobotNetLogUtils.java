// Stand-in for an outside library (the call-centre SDK's network module, not served by any
// registry): only the members the project calls, written from those callers.
package com.sobot.network.http.log;

import android.util.Log;

/**
 * Network log: printed only while debug output is on (SobotCommonApi.setShowLogDebug).
 */
public class SobotNetLogUtils {

    private static final String TAG = "sobot_net";

    private static boolean isShowDebug = false;

    public static void setShowDebug(boolean showDebug) {
        isShowDebug = showDebug;
    }

    public static void i(String msg) {
        if (isShowDebug) {
            Log.i(TAG, String.valueOf(msg));
        }
    }
}
