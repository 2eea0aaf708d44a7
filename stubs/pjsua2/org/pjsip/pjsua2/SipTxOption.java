// Stand-in for the pjsua2 class of this name (the native SIP library is served by no registry).
// Plain Java, no network; behaviour and test hooks are described in Endpoint, Account and Call.
package org.pjsip.pjsua2;

public class SipTxOption {
    private final SipHeaderVector headers = new SipHeaderVector();

    public SipHeaderVector getHeaders() { return headers; }
}
