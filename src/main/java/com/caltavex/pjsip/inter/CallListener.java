/*
 * Callback that receives a call's state as an integer code.
 */
package com.caltavex.pjsip.inter;

public interface CallListener {
    public void onCallState(int callState);
}
