// Stand-in for the pjsua2 class of this name (the native SIP library is served by no registry).
// Plain Java, no network; behaviour and test hooks are described in Endpoint, Account and Call.
package org.pjsip.pjsua2;

public class AccountRegConfig {
    private String registrarUri = "";
    private long randomRetryIntervalSec;
    private long timeoutSec;
    private long firstRetryIntervalSec;
    private long retryIntervalSec;

    public void setRegistrarUri(String registrarUri) { this.registrarUri = registrarUri; }
    public String getRegistrarUri() { return registrarUri; }
    public void setRandomRetryIntervalSec(long sec) { this.randomRetryIntervalSec = sec; }
    public void setTimeoutSec(long sec) { this.timeoutSec = sec; }
    public void setFirstRetryIntervalSec(long sec) { this.firstRetryIntervalSec = sec; }
    public void setRetryIntervalSec(long sec) { this.retryIntervalSec = sec; }
}
