// Stand-in for the outside library com.sobot.widget (not served by any registry), written from its
// callers in this tree.
package com.sobot.widget.ui.permission;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Explains why a permission is needed before it is asked for: a title (the permission), a message (its
 * use) and two buttons. The left one (cancel) and the right one (go on) are handed to the listener,
 * which decides whether to dismiss.
 */
public class SobotPermissionTipDialog extends Dialog {

    public interface ClickViewListener {
        void clickRightView(Context context, SobotPermissionTipDialog dialog);

        void clickLeftView(Context context, SobotPermissionTipDialog dialog);
    }

    private final String title;
    private final String message;
    private final ClickViewListener listener;

    public SobotPermissionTipDialog(Context context, String title, String message, ClickViewListener listener) {
        super(context);
        this.title = title;
        this.message = message;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        final Context context = getContext();
        float dp = context.getResources().getDisplayMetrics().density;
        int pad = (int) (20 * dp);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFFFFFFF);
        root.setPadding(pad, pad, pad, pad / 2);

        TextView tvTitle = new TextView(context);
        tvTitle.setText(title);
        tvTitle.setTextSize(17);
        tvTitle.setTypeface(Typeface.DEFAULT_BOLD);
        tvTitle.setTextColor(0xFF161616);
        root.addView(tvTitle);

        TextView tvMessage = new TextView(context);
        tvMessage.setText(message);
        tvMessage.setTextSize(14);
        tvMessage.setTextColor(0xFF515A7C);
        tvMessage.setPadding(0, pad / 2, 0, pad / 2);
        root.addView(tvMessage);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        TextView left = button(context, android.R.string.cancel, 0xFF8B98AD, pad);
        TextView right = button(context, android.R.string.ok, 0xFF0DAEAF, pad);
        buttons.addView(left);
        buttons.addView(right);
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.clickLeftView(context, SobotPermissionTipDialog.this);
                } else {
                    dismiss();
                }
            }
        });
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.clickRightView(context, SobotPermissionTipDialog.this);
                } else {
                    dismiss();
                }
            }
        });
        setContentView(root);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.setLayout((int) (300 * dp), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private static TextView button(Context context, int text, int color, int pad) {
        TextView b = new TextView(context);
        b.setText(text);
        b.setTextSize(15);
        b.setTextColor(color);
        b.setPadding(pad, pad / 2, 0, pad / 2);
        return b;
    }
}
