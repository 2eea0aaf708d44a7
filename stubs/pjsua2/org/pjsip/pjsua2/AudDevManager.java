// Stand-in for the pjsua2 class of this name (the native SIP library is served by no registry).
// Plain Java, no network; behaviour and test hooks are described in Endpoint, Account and Call.
package org.pjsip.pjsua2;

/** Gives the two dummy device ports (microphone and speaker). */
public class AudDevManager {
    private final AudioMedia captureDevMedia = new AudioMedia();
    private final AudioMedia playbackDevMedia = new AudioMedia();

    public AudioMedia getCaptureDevMedia() throws Exception { return captureDevMedia; }
    public AudioMedia getPlaybackDevMedia() throws Exception { return playbackDevMedia; }
}
