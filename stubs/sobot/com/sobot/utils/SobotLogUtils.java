// Stand-in for an outside library (the call-centre SDK's utility module, not served by any
// registry): only the members the project calls, written from those callers.
package com.sobot.utils;

import android.util.Log;

/**
 * SDK log helper. i/d are printed only while debug output is on; e is always printed.
 */
public class SobotLogUtils {

    private static final String TAG = "sobot_log";

    private static boolean isShowDebug = false;

    public static void setShowDebug(boolean showDebug) {
        isShowDebug = showDebug;
    }

    public static void i(String msg) {
        if (isShowDebug) {
            Log.i(TAG, String.valueOf(msg));
        }
    }

    public static void d(String msg) {
        if (isShowDebug) {
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String msg, Throwable tr) {
        Log.e(TAG, String.valueOf(msg), tr);
    }
}
