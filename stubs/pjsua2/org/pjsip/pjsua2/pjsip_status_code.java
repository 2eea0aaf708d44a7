// Stand-in for the pjsua2 class of this name (the native SIP library is served by no registry).
// Plain Java, no network; behaviour and test hooks are described in Endpoint, Account and Call.
package org.pjsip.pjsua2;

public class pjsip_status_code {
    public static final int PJSIP_SC_OK = 200;
    public static final int PJSIP_SC_DECLINE = 603;
}
