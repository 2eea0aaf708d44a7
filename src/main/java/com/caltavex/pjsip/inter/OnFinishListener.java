/*
 * Argument-free callback that is invoked when the listener's `onFinish` is called.
 */
package com.caltavex.pjsip.inter;

public interface OnFinishListener {
    public void onFinish();
}
