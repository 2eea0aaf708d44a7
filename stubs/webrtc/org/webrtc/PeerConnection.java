// Stand-in for the org.webrtc PeerConnection (no WebRTC build for the JVM is served by a registry).
// Plain Java, no media and no network. What it gives, with every callback on one worker thread
// ("signaling_thread", as the library has its own):
// - setRemoteDescription / setLocalDescription follow the offer/answer states (STABLE,
//   HAVE_LOCAL_OFFER, HAVE_REMOTE_OFFER); in a wrong state or for a text that is no SDP they call
//   onSetFailure, otherwise the Observer gets onSignalingChange and then the SdpObserver onSetSuccess.
//   After a local description: onIceGatheringChange(GATHERING, then COMPLETE); the first time both
//   descriptions are set (STABLE): onIceConnectionChange(CHECKING, then CONNECTED).
// - createAnswer (after a remote offer) calls onCreateSuccess with an answer made from that offer:
//   the same m-lines with their mid/rtpmap/fmtp lines, audio on port 9 with the direction answered
//   (sendrecv while a local audio track was added, else recvonly), other media rejected (port 0).
//   createOffer gives an offer with the m-lines of the current local description (one opus audio
//   line when there is none); new ICE credentials when none exist yet or "IceRestart" is "true".
// - No ICE candidates are gathered or used; addIceCandidate only keeps remote ones (false before a
//   remote description). close() drops pending work and reports CLOSED states.
// No test hooks: the descriptions and callbacks are the observable part.
package org.webrtc;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PeerConnection {
    public enum SignalingState { STABLE, HAVE_LOCAL_OFFER, HAVE_REMOTE_OFFER, CLOSED }

    public enum IceConnectionState { NEW, CHECKING, CONNECTED, FAILED, CLOSED }

    public enum IceGatheringState { NEW, GATHERING, COMPLETE }

    public static class IceServer {
    }

    public static class RTCConfiguration {
        public List<IceServer> iceServers;

        public RTCConfiguration(List<IceServer> iceServers) {
            this.iceServers = iceServers;
        }
    }

    public interface Observer {
        void onSignalingChange(SignalingState newState);

        void onIceConnectionChange(IceConnectionState newState);

        void onIceConnectionReceivingChange(boolean receiving);

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);

        void onDataChannel(DataChannel dataChannel);

        void onRenegotiationNeeded();

        void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams);
    }

    private static final ExecutorService signalingThread = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "signaling_thread");
        t.setDaemon(true);
        return t;
    });
    private static final SecureRandom random = new SecureRandom();
    private static final List<String> DEFAULT_AUDIO = Arrays.asList(
            "m=audio 9 UDP/TLS/RTP/SAVPF 111", "a=mid:0", "a=rtpmap:111 opus/48000/2");

    private final Observer observer;
    private final long sessionId = random.nextLong() & Long.MAX_VALUE;
    private final String fingerprint = randomFingerprint();
    private final List<IceCandidate> remoteCandidates = new ArrayList<>();
    private MediaStreamTrack localAudioTrack;
    private String localStreamId = "-";
    private SessionDescription localDescription;
    private SessionDescription remoteDescription;
    private SignalingState signalingState = SignalingState.STABLE;
    private boolean iceConnected;
    private String iceUfrag;
    private String icePwd;
    private int sdpVersion;
    private volatile boolean closed;

    PeerConnection(Observer observer) {
        this.observer = observer;
    }

    public synchronized void addTrack(MediaStreamTrack track, List<String> streamIds) {
        if (track instanceof AudioTrack && localAudioTrack == null) {
            localAudioTrack = track;
            if (streamIds != null && !streamIds.isEmpty()) {
                localStreamId = streamIds.get(0);
            }
        }
    }

    public synchronized boolean addStream(MediaStream stream) {
        if (localAudioTrack == null && !stream.audioTracks.isEmpty()) {
            localAudioTrack = stream.audioTracks.get(0);
        }
        if (localAudioTrack != null && stream.audioTracks.contains(localAudioTrack)) {
            localStreamId = stream.getId();
        }
        return true;
    }

    public synchronized boolean addIceCandidate(IceCandidate candidate) {
        if (closed || remoteDescription == null) {
            return false;
        }
        return remoteCandidates.add(candidate);
    }

    public synchronized boolean removeIceCandidates(IceCandidate[] candidates) {
        return !closed && remoteCandidates.removeAll(Arrays.asList(candidates));
    }

    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        post(() -> setDescription(sdpObserver, sdp, false));
    }

    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        post(() -> setDescription(sdpObserver, sdp, true));
    }

    public void createAnswer(SdpObserver sdpObserver, MediaConstraints constraints) {
        post(() -> {
            String answer;
            synchronized (this) {
                if (signalingState != SignalingState.HAVE_REMOTE_OFFER) {
                    answer = null;
                } else {
                    newIceCredentials(iceUfrag == null);
                    answer = buildSdp(sections(remoteDescription.description), true);
                }
            }
            if (answer == null) {
                sdpObserver.onCreateFailure("CreateAnswer called when PeerConnection is in a wrong state.");
            } else {
                sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER, answer));
            }
        });
    }

    public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        post(() -> {
            String offer;
            synchronized (this) {
                boolean restart = false;
                for (MediaConstraints.KeyValuePair pair : constraints.mandatory) {
                    restart |= "IceRestart".equals(pair.getKey()) && "true".equals(pair.getValue());
                }
                newIceCredentials(restart || iceUfrag == null);
                List<List<String>> base = localDescription != null
                        ? sections(localDescription.description) : Arrays.asList(DEFAULT_AUDIO);
                offer = buildSdp(base, false);
            }
            sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, offer));
        });
    }

    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        signalingThread.execute(() -> {
            observer.onIceConnectionChange(IceConnectionState.CLOSED);
            observer.onSignalingChange(SignalingState.CLOSED);
        });
    }

    /** Closes the connection; nothing is held beyond it here. */
    public void dispose() {
        close();
    }

    /** Runs the task on the signaling thread unless the connection is closed by then. */
    private void post(Runnable task) {
        signalingThread.execute(() -> {
            if (closed) {
                return;
            }
            try {
                task.run();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        });
    }

    private void setDescription(SdpObserver sdpObserver, SessionDescription sdp, boolean local) {
        SignalingState next;
        boolean connect = false;
        synchronized (this) {
            next = sdp == null || sdp.description == null || !sdp.description.startsWith("v=0")
                    ? null : nextState(sdp.type, local);
            if (next != null) {
                if (local) {
                    localDescription = sdp;
                } else {
                    remoteDescription = sdp;
                }
                signalingState = next;
                connect = next == SignalingState.STABLE && !iceConnected;
                iceConnected |= connect;
            }
        }
        if (next == null) {
            sdpObserver.onSetFailure("Failed to set " + (local ? "local" : "remote") + " description in state " + signalingState + ".");
            return;
        }
        observer.onSignalingChange(next);
        sdpObserver.onSetSuccess();
        if (local) {
            observer.onIceGatheringChange(IceGatheringState.GATHERING);
            observer.onIceGatheringChange(IceGatheringState.COMPLETE);
        }
        if (connect) {
            observer.onIceConnectionChange(IceConnectionState.CHECKING);
            observer.onIceConnectionChange(IceConnectionState.CONNECTED);
        }
    }

    private SignalingState nextState(SessionDescription.Type type, boolean local) {
        SignalingState offered = local ? SignalingState.HAVE_LOCAL_OFFER : SignalingState.HAVE_REMOTE_OFFER;
        SignalingState answered = local ? SignalingState.HAVE_REMOTE_OFFER : SignalingState.HAVE_LOCAL_OFFER;
        if (type == SessionDescription.Type.OFFER) {
            return signalingState == SignalingState.STABLE || signalingState == offered ? offered : null;
        }
        return signalingState == answered ? SignalingState.STABLE : null;
    }

    /** Splits an SDP into its m-sections, each a list of lines starting with the m= line. */
    private static List<List<String>> sections(String sdp) {
        List<List<String>> sections = new ArrayList<>();
        for (String line : sdp.split("\r?\n")) {
            if (line.startsWith("m=")) {
                sections.add(new ArrayList<>());
            }
            if (!sections.isEmpty()) {
                sections.get(sections.size() - 1).add(line);
            }
        }
        return sections;
    }

    private String buildSdp(List<List<String>> sections, boolean answer) {
        StringBuilder sdp = new StringBuilder("v=0\r\no=- " + sessionId + " " + (++sdpVersion)
                + " IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n");
        for (List<String> section : sections) {
            String[] m = section.get(0).split(" ");
            boolean audio = "m=audio".equals(m[0]);
            m[1] = audio ? "9" : "0";
            sdp.append(String.join(" ", m)).append("\r\nc=IN IP4 0.0.0.0\r\n");
            String offered = "sendrecv";
            for (String line : section) {
                if (line.startsWith("a=mid:") || line.startsWith("a=rtpmap:") || line.startsWith("a=fmtp:")) {
                    sdp.append(line).append("\r\n");
                } else if (line.matches("a=(sendrecv|sendonly|recvonly|inactive)")) {
                    offered = line.substring(2);
                }
            }
            if (!audio) {
                sdp.append("a=inactive\r\n");
                continue;
            }
            // an answer sends only where the offer receives, and receives only where it sends
            boolean send = localAudioTrack != null && (!answer || offered.endsWith("recv"));
            boolean receive = !answer || offered.startsWith("send");
            sdp.append("a=ice-ufrag:").append(iceUfrag).append("\r\na=ice-pwd:").append(icePwd)
                    .append("\r\na=fingerprint:sha-256 ").append(fingerprint)
                    .append("\r\na=setup:").append(answer ? "active" : "actpass").append("\r\na=rtcp-mux\r\n")
                    .append("a=").append(send ? (receive ? "sendrecv" : "sendonly") : (receive ? "recvonly" : "inactive"))
                    .append("\r\n");
            if (localAudioTrack != null) {
                sdp.append("a=msid:").append(localStreamId).append(' ').append(localAudioTrack.id()).append("\r\n");
            }
        }
        return sdp.toString();
    }

    private void newIceCredentials(boolean renew) {
        if (renew) {
            iceUfrag = randomText(4);
            icePwd = randomText(24);
        }
    }

    private static String randomText(int length) {
        String chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789+/";
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < length; i++) {
            text.append(chars.charAt(random.nextInt(chars.length())));
        }
        return text.toString();
    }

    private static String randomFingerprint() {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 32; i++) {
            text.append(i == 0 ? "" : ":").append(String.format("%02X", random.nextInt(256)));
        }
        return text.toString();
    }
}
