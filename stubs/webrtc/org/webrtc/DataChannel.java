// Stand-in for the org.webrtc class of this name (no WebRTC build for the JVM is served by a registry).
// Plain Java, no media and no network; the behaviour is described in PeerConnection.
package org.webrtc;

/** Type only: this stand-in opens no data channels. */
public class DataChannel {
}
