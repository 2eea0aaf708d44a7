package com.sobot.callbase.utils;

/**
 * 防止重复点击
 * Guards against repeated taps.
 */
public class CallFastClickUtils {
    private static long lastClickTime;

    /**
     * @param intervalMs the quiet time a new click needs after the last accepted one
     * @return true (and remember this click) when at least intervalMs passed since the last
     * accepted click
     */
    public static synchronized boolean isCanClick(long intervalMs) {
        long now = System.currentTimeMillis();
        if (now - lastClickTime >= intervalMs) {
            lastClickTime = now;
            return true;
        }
        return false;
    }
}
