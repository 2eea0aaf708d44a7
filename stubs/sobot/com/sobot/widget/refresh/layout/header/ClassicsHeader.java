// Stand-in for the outside library com.sobot.widget (not served by any registry), written from its
// callers in this tree.
package com.sobot.widget.refresh.layout.header;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Pull-to-refresh header: an arrow that turns over once the pull is far enough, then a spinner while
 * refreshing.
 */
public class ClassicsHeader extends LinearLayout {

    private final TextView arrow;
    private final ProgressBar progress;

    public ClassicsHeader(Context context) {
        this(context, null);
    }

    public ClassicsHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        setMinimumHeight((int) (60 * context.getResources().getDisplayMetrics().density));
        arrow = new TextView(context);
        arrow.setText("\u2193");
        arrow.setTextSize(20);
        arrow.setTextColor(0xFF8B98AD);
        addView(arrow);
        progress = new ProgressBar(context);
        progress.setIndeterminate(true);
        int size = (int) (24 * context.getResources().getDisplayMetrics().density);
        addView(progress, new LayoutParams(size, size));
        onFinish();
    }

    /** @param percent pulled distance over the header height (1 = far enough to refresh) */
    public void onPulling(float percent) {
        arrow.setVisibility(VISIBLE);
        progress.setVisibility(GONE);
        arrow.setText(percent >= 1f ? "\u2191" : "\u2193");
    }

    public void onRefreshing() {
        arrow.setVisibility(GONE);
        progress.setVisibility(VISIBLE);
    }

    public void onFinish() {
        arrow.setText("\u2193");
        arrow.setVisibility(VISIBLE);
        progress.setVisibility(GONE);
    }
}
