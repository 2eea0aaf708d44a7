/*
 * Reports whether a runtime permission is granted to the app, by comparing the support library's
 * check with PERMISSION_GRANTED.
 */
package com.sobot.callbase.websocket.util;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/**
 * 权限检查
 */
public class PermissionUtil {

    public static boolean checkPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
