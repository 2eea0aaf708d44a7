/*
 * Wraps the account of an incoming call for CallStateCallback.onEvent listeners.
 */
package call;

import sip.SipCall;

/**
 * 账号上的来电事件
 */
public class CallEvent {
    public final SipCall call;

    public CallEvent(SipCall call) {
        this.call = call;
    }
}
