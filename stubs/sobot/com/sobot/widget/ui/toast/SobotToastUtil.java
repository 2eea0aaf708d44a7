// Stand-in for the outside library com.sobot.widget (not served by any registry): toasts, written
// from their callers in this tree.
package com.sobot.widget.ui.toast;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Toasts that may be asked for from any thread: they are shown on the main thread.
 */
public class SobotToastUtil {


    public static void showToast(Context context, String text) {
        show(context, text, Toast.LENGTH_SHORT, false, 0);
    }

    /** A toast in the middle of the screen. */
    public static void showCustomToast(Context context, String text) {
        show(context, text, Toast.LENGTH_SHORT, true, 0);
    }

    /** A toast in the middle of the screen with an icon above the text. */
    public static void showCustomToast(Context context, String text, int iconRes) {
        show(context, text, Toast.LENGTH_SHORT, true, iconRes);
    }

    public static void showCustomLongToast(Context context, String text) {
        show(context, text, Toast.LENGTH_LONG, true, 0);
    }

    private static void show(Context context, final String text, final int duration, final boolean center, final int iconRes) {
        if (context == null || text == null || text.length() == 0) {
            return;
        }
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Runnable r = new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(app, text, duration);
                if (iconRes != 0) {
                    LinearLayout box = new LinearLayout(app);
                    box.setOrientation(LinearLayout.VERTICAL);
                    box.setGravity(Gravity.CENTER);
                    int pad = (int) (12 * app.getResources().getDisplayMetrics().density);
                    box.setPadding(pad, pad, pad, pad);
                    box.setBackgroundColor(0xCC000000);
                    ImageView icon = new ImageView(app);
                    icon.setImageResource(iconRes);
                    box.addView(icon);
                    TextView tv = new TextView(app);
                    tv.setTextColor(0xFFFFFFFF);
                    tv.setText(text);
                    box.addView(tv);
                    toast.setView(box);
                }
                if (center) {
                    toast.setGravity(Gravity.CENTER, 0, 0);
                }
                toast.show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }
}
