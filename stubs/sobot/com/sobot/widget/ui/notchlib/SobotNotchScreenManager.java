// Stand-in for the outside library com.sobot.widget (not served by any registry), written from its
// callers in this tree.
package com.sobot.widget.ui.notchlib;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

import java.util.ArrayList;

/**
 * Display-cutout support through the platform API (Android 9+); older systems report no notch.
 */
public class SobotNotchScreenManager {

    private static final SobotNotchScreenManager INSTANCE = new SobotNotchScreenManager();

    private SobotNotchScreenManager() {
    }

    public static SobotNotchScreenManager getInstance() {
        return INSTANCE;
    }

    /** Lets the window draw into the cutout area on the short edges. */
    public void setDisplayInNotch(Activity activity) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        activity.getWindow().setAttributes(lp);
    }

    /** Reports the cutout once the window is attached (the insets are known only then). */
    public void getNotchInfo(Activity activity, final SobotINotchScreen.NotchScreenCallback callback) {
        if (activity == null || callback == null) {
            return;
        }
        final View decor = activity.getWindow().getDecorView();
        decor.post(new Runnable() {
            @Override
            public void run() {
                SobotINotchScreen.NotchScreenInfo info = new SobotINotchScreen.NotchScreenInfo();
                info.notchRects = new ArrayList<>();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    WindowInsets insets = decor.getRootWindowInsets();
                    DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
                    if (cutout != null) {
                        for (Rect r : cutout.getBoundingRects()) {
                            info.notchRects.add(new Rect(r));
                        }
                    }
                }
                info.hasNotch = !info.notchRects.isEmpty();
                callback.onResult(info);
            }
        });
    }
}
