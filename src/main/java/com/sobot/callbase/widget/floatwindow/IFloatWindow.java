package com.sobot.callbase.widget.floatwindow;

import android.view.View;

/**
 * 悬浮窗
 * A window floating over every app.
 */
public interface IFloatWindow {
    /**
     * Adds the window to the screen (or shows it again).
     */
    void show();

    boolean isShowing();

    View getView();

    /**
     * @return the left edge in px
     */
    int getX();

    /**
     * Moves the left edge to ratio × the screen width (type 0) or height (type 1).
     */
    void updateX(int type, float ratio);
}
