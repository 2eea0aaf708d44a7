// Stand-in for the org.webrtc class of this name (no WebRTC build for the JVM is served by a registry).
// Plain Java, no media and no network; the behaviour is described in PeerConnection.
package org.webrtc;

import java.util.Locale;

public class SessionDescription {
    public enum Type {
        OFFER, ANSWER;

        public String canonicalForm() {
            return name().toLowerCase(Locale.US);
        }

        /** Throws IllegalArgumentException for a type other than "offer" or "answer". */
        public static Type fromCanonicalForm(String canonical) {
            return Type.valueOf(canonical.toUpperCase(Locale.US));
        }
    }

    public final Type type;
    public final String description;

    public SessionDescription(Type type, String description) {
        this.type = type;
        this.description = description;
    }
}
