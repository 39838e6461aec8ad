/*
 * Stand-in for libjingle's org.webrtc.PeerConnection (io.pristine:libjingle): the real one is native
 * code (a media engine, and ICE over the network) that can't load on a JVM. This one negotiates in
 * plain Java: its offers and answers are session descriptions of the local streams' tracks, the remote
 * description it is given is kept and its tracks are reported as a remote stream, candidates pass
 * through (one host candidate per media line of the local description; the remote ones are kept), and
 * ICE counts as connected once both descriptions are set and a remote candidate has come. No audio or
 * video flows and no ICE server is contacted. Callbacks come on the factory's signalling thread.
 */
package org.webrtc;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicLong;

public class PeerConnection {
    private static final AtomicLong sessionIds = new AtomicLong(System.currentTimeMillis());

    public static class IceServer {
        public final String uri;

        public IceServer(String uri) {
            this.uri = uri;
        }
    }

    public enum IceConnectionState {CHECKING, CONNECTED, FAILED, DISCONNECTED}

    public enum IceGatheringState {GATHERING, COMPLETE}

    public enum SignalingState {STABLE, HAVE_LOCAL_OFFER, HAVE_REMOTE_OFFER, CLOSED}

    public interface Observer {
        void onSignalingChange(SignalingState newState);

        void onIceConnectionChange(IceConnectionState newState);

        void onIceConnectionReceivingChange(boolean receiving);

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);

        void onDataChannel(DataChannel dataChannel);

        void onRenegotiationNeeded();
    }

    private final Executor signalingThread;
    private final Observer observer;
    private final List<MediaStream> localStreams = new ArrayList<>();
    private final List<IceCandidate> remoteCandidates = new ArrayList<>();
    private SessionDescription localDescription;
    private SessionDescription remoteDescription;
    private boolean connected;
    private volatile boolean closed;

    PeerConnection(Executor signalingThread, Observer observer) {
        this.signalingThread = signalingThread;
        this.observer = observer;
    }

    public boolean addStream(MediaStream stream) {
        return localStreams.add(stream);
    }

    public void createOffer(final SdpObserver sdpObserver, MediaConstraints constraints) {
        post(() -> sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, describeLocalStreams())));
    }

    public void createAnswer(final SdpObserver sdpObserver, MediaConstraints constraints) {
        post(() -> {
            if (remoteDescription == null || remoteDescription.type != SessionDescription.Type.OFFER) {
                sdpObserver.onCreateFailure("CreateAnswer can't be called before SetRemoteDescription with an offer.");
            } else {
                sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER, describeLocalStreams()));
            }
        });
    }

    /** Sets the description and gathers this side's candidates: one host candidate per media line. */
    public void setLocalDescription(final SdpObserver sdpObserver, final SessionDescription sdp) {
        post(() -> {
            localDescription = sdp;
            sdpObserver.onSetSuccess();
            observer.onSignalingChange(sdp.type == SessionDescription.Type.OFFER ? SignalingState.HAVE_LOCAL_OFFER : SignalingState.STABLE);
            observer.onIceGatheringChange(IceGatheringState.GATHERING);
            List<String> media = mediaLines(sdp.description);
            for (int i = 0; i < media.size(); i++) {
                observer.onIceCandidate(new IceCandidate(media.get(i), i, "candidate:" + (i + 1) + " 1 udp 2122260223 127.0.0.1 9 typ host"));
            }
            observer.onIceGatheringChange(IceGatheringState.COMPLETE);
            checkConnected();
        });
    }

    /** Sets the description; its media lines come as one remote stream. */
    public void setRemoteDescription(final SdpObserver sdpObserver, final SessionDescription sdp) {
        post(() -> {
            remoteDescription = sdp;
            sdpObserver.onSetSuccess();
            observer.onSignalingChange(sdp.type == SessionDescription.Type.OFFER ? SignalingState.HAVE_REMOTE_OFFER : SignalingState.STABLE);
            MediaStream stream = new MediaStream("remote");
            for (String kind : mediaLines(sdp.description)) {
                if (kind.equals("audio")) {
                    stream.addTrack(new AudioTrack("remote_" + kind));
                } else if (kind.equals("video")) {
                    stream.addTrack(new VideoTrack("remote_" + kind));
                }
            }
            observer.onAddStream(stream);
            checkConnected();
        });
    }

    public boolean addIceCandidate(final IceCandidate candidate) {
        post(() -> {
            remoteCandidates.add(candidate);
            checkConnected();
        });
        return !closed;
    }

    public void removeStream(MediaStream stream) {
        localStreams.remove(stream);
    }

    public void close() {
        closed = true;
    }

    /** Closes the connection and lets go of the streams still added to it. */
    public void dispose() {
        close();
        localStreams.clear();
    }

    private void checkConnected() {
        if (!connected && localDescription != null && remoteDescription != null && !remoteCandidates.isEmpty()) {
            connected = true;
            observer.onIceConnectionChange(IceConnectionState.CHECKING);
            observer.onIceConnectionChange(IceConnectionState.CONNECTED);
        }
    }

    /** Runs on the signalling thread unless the connection is closed by then. */
    private void post(final Runnable task) {
        signalingThread.execute(() -> {
            if (!closed) {
                task.run();
            }
        });
    }

    private String describeLocalStreams() {
        StringBuilder sdp = new StringBuilder("v=0\r\no=- " + sessionIds.incrementAndGet() + " 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n");
        for (MediaStream stream : localStreams) {
            for (AudioTrack track : stream.audioTracks) {
                sdp.append("m=audio 9 UDP/TLS/RTP/SAVPF 111\r\na=mid:audio\r\na=msid:").append(stream.label).append(' ').append(track.id).append("\r\n");
            }
            for (VideoTrack track : stream.videoTracks) {
                sdp.append("m=video 9 UDP/TLS/RTP/SAVPF 100\r\na=mid:video\r\na=msid:").append(stream.label).append(' ').append(track.id).append("\r\n");
            }
        }
        return sdp.toString();
    }

    /** The media kind of each m= line, in order. */
    private static List<String> mediaLines(String description) {
        List<String> kinds = new ArrayList<>();
        for (String line : description.split("\r?\n")) {
            if (line.startsWith("m=")) {
                kinds.add(line.substring(2).split(" ")[0]);
            }
        }
        return kinds;
    }
}
