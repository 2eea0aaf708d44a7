// Stand-in for the org.webrtc class of this name (no WebRTC build for the JVM is served by a registry).
// Plain Java, no media and no network; the behaviour is described in PeerConnection.
package org.webrtc;

/** No sound here: setVolume only keeps the value. */
public class AudioTrack extends MediaStreamTrack {
    private double volume = 1;

    AudioTrack(String id) {
        super(id);
    }

    public void setVolume(double volume) { this.volume = volume; }
}
