// Stand-in for the pjsua2 class of this name (the native SIP library is served by no registry).
// Plain Java, no network; behaviour and test hooks are described in Endpoint, Account and Call.
package org.pjsip.pjsua2;

public class CallOpParam {
    private int statusCode;
    private final SipTxOption txOption = new SipTxOption();

    public void setStatusCode(int statusCode) { this.statusCode = statusCode; }
    public int getStatusCode() { return statusCode; }
    public SipTxOption getTxOption() { return txOption; }
}
