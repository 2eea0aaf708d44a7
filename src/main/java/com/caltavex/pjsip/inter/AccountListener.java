package com.caltavex.pjsip.inter;

import sip.SipCall;

/**
 * Receives a SipAccount's registration state (0 failed, 1 registering, 2 registered) and its
 * incoming calls.
 */
public interface AccountListener {
    public void notifyRegState(int registState, String msg);

    public void notifyIncomingCall(SipCall call);
}
