package com.sobot.callbase.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * 上拉加载的底部视图：一个转圈
 * The load-more footer of the refresh layouts: a spinner, seen while more rows load.
 */
public class CallClassicsFooter extends LinearLayout {

    public CallClassicsFooter(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        ProgressBar progress = new ProgressBar(context);
        progress.setIndeterminate(true);
        int size = (int) (24 * context.getResources().getDisplayMetrics().density);
        addView(progress, new LayoutParams(size, size));
    }
}
