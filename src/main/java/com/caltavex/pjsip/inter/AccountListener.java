package com.caltavex.pjsip.inter;

import com.caltavex.pjsip.lib.PJSipCall;

/**
 * Receives a PJSipAccount's registration state (0 failed, 1 registering, 2 registered) and its
 * incoming calls.
 */
public interface AccountListener {
    public void notifyRegState(int registState, String msg);

    public void notifyIncomingCall(PJSipCall call);
}
