// Stand-in for the pjsua2 class of this name (the native SIP library is served by no registry).
// Plain Java, no network; behaviour and test hooks are described in Endpoint, Account and Call.
package org.pjsip.pjsua2;

public class SipHeader {
    private String hName;
    private String hValue;

    public void setHName(String hName) { this.hName = hName; }
    public String getHName() { return hName; }
    public void setHValue(String hValue) { this.hValue = hValue; }
    public String getHValue() { return hValue; }
}
