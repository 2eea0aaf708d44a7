// Stand-in for the pjsua2 class of this name (the native SIP library is served by no registry).
// Plain Java, no network; behaviour and test hooks are described in Endpoint, Account and Call.
package org.pjsip.pjsua2;

public class pjsip_inv_state {
    public static final int PJSIP_INV_STATE_NULL = 0;
    public static final int PJSIP_INV_STATE_CALLING = 1;
    public static final int PJSIP_INV_STATE_INCOMING = 2;
    public static final int PJSIP_INV_STATE_CONNECTING = 4;
    public static final int PJSIP_INV_STATE_CONFIRMED = 5;
    public static final int PJSIP_INV_STATE_DISCONNECTED = 6;
}
