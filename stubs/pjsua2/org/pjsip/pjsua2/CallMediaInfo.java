// Stand-in for the pjsua2 class of this name (the native SIP library is served by no registry).
// Plain Java, no network; behaviour and test hooks are described in Endpoint, Account and Call.
package org.pjsip.pjsua2;

public class CallMediaInfo {
    private final int type;
    private final int status;

    CallMediaInfo(int type, int status) {
        this.type = type;
        this.status = status;
    }

    public int getType() { return type; }
    public int getStatus() { return status; }
    /** No video here: always -1 (no window). */
    public int getVideoIncomingWindowId() { return -1; }
}
