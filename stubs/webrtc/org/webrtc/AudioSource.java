// Stand-in for the org.webrtc class of this name (no WebRTC build for the JVM is served by a registry).
// Plain Java, no media and no network; the behaviour is described in PeerConnection.
package org.webrtc;

/** No microphone here: the source gives no samples. */
public class AudioSource {
    public void dispose() {
    }
}
