package com.sobot.callbase.widget.floatwindow;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * 悬浮窗权限
 */
public class FloatingWindowPermissionUtil {

    /**
     * @return whether the app may draw over other apps
     */
    public static boolean hasSuspendedWindowPermission(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }
}
