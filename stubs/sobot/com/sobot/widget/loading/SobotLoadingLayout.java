// Stand-in for the outside library com.sobot.widget (not served by any registry), written from its
// callers in this tree.
package com.sobot.widget.loading;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps the content declared inside it in XML and shows one of three states: the content, a loading
 * spinner, or an empty view ({@link #setEmpty(int)}, else a blank view). Clicking the empty view calls
 * the retry listener. Until a state is chosen the content shows.
 */
public class SobotLoadingLayout extends FrameLayout {

    private final List<View> contentViews = new ArrayList<>();
    private final List<View> hiddenContent = new ArrayList<>();
    private View loadingView;
    private View emptyView;
    private OnClickListener retryListener;
    private int state = STATE_CONTENT;

    private static final int STATE_CONTENT = 0;
    private static final int STATE_LOADING = 1;
    private static final int STATE_EMPTY = 2;

    public SobotLoadingLayout(Context context) {
        super(context);
    }

    public SobotLoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SobotLoadingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            contentViews.add(getChildAt(i));
        }
    }

    /** Replaces the empty view by the given layout. */
    public void setEmpty(int layoutRes) {
        if (emptyView != null) {
            removeView(emptyView);
        }
        emptyView = LayoutInflater.from(getContext()).inflate(layoutRes, this, false);
        attachEmpty();
    }

    public void setRetryListener(OnClickListener listener) {
        retryListener = listener;
    }

    public void showLoading() {
        if (loadingView == null) {
            ProgressBar bar = new ProgressBar(getContext());
            bar.setIndeterminate(true);
            loadingView = bar;
            addView(loadingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        show(STATE_LOADING);
    }

    public void showEmpty() {
        if (emptyView == null) {
            emptyView = new View(getContext());
            attachEmpty();
        }
        show(STATE_EMPTY);
    }

    public void showContent() {
        show(STATE_CONTENT);
    }

    private void attachEmpty() {
        emptyView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (retryListener != null) {
                    retryListener.onClick(v);
                }
            }
        });
        addView(emptyView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        show(state);
    }

    private void show(int newState) {
        state = newState;
        // Content the caller hid stays hidden: only views hidden here are shown again.
        for (View v : contentViews) {
            if (newState != STATE_CONTENT && v.getVisibility() == VISIBLE) {
                v.setVisibility(INVISIBLE);
                hiddenContent.add(v);
            } else if (newState == STATE_CONTENT && hiddenContent.contains(v) && v.getVisibility() == INVISIBLE) {
                v.setVisibility(VISIBLE);
            }
        }
        if (newState == STATE_CONTENT) {
            hiddenContent.clear();
        }
        if (loadingView != null) {
            loadingView.setVisibility(newState == STATE_LOADING ? VISIBLE : GONE);
        }
        if (emptyView != null) {
            emptyView.setVisibility(newState == STATE_EMPTY ? VISIBLE : GONE);
        }
    }
}
