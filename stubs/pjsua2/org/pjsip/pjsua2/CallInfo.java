// Stand-in for the pjsua2 class of this name (the native SIP library is served by no registry).
// Plain Java, no network; behaviour and test hooks are described in Endpoint, Account and Call.
package org.pjsip.pjsua2;

/** A snapshot of a call, taken by Call.getInfo(). */
public class CallInfo {
    private final int state;
    private final String remoteUri;
    private final CallMediaInfoVector media;
    private final TimeVal totalDuration;

    CallInfo(int state, String remoteUri, CallMediaInfoVector media, TimeVal totalDuration) {
        this.state = state;
        this.remoteUri = remoteUri;
        this.media = media;
        this.totalDuration = totalDuration;
    }

    public int getState() { return state; }
    public String getRemoteUri() { return remoteUri; }
    public CallMediaInfoVector getMedia() { return media; }
    public TimeVal getTotalDuration() { return totalDuration; }
}
