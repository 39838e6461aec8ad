/*
 * Holds one call's WebRTC state. startCall builds the factory and a local stream that all
 * connections share. createPeerConnection adds one connection per remote user id, and descriptions
 * and candidates are routed to that connection by the same id. Created offers and answers pass
 * through SdpHandler, which makes each one local and reports it to the PeerEvents given to
 * startCall. ICE changes and remote video come from each connection's observer. startCall must run
 * before any connection is made, and close tears everything down so a new call can start.
 */
package com.db.webrtc;

import android.content.Context;

import com.db.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.webrtc.CameraEnumerationAndroid;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoCapturerAndroid;
import org.webrtc.VideoRenderer;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;

/**
 * WebRtc对象: the one holder of a call's media and of its peer connections, one per remote user.
 * All use of WebRTC's native code is here; the call screen only passes descriptions, candidates
 * and renderers through it.
 */
public class DBRTCManager implements StatsProvider {
    /**
     * Created on first use; getInstance is synchronized so concurrent callers get the same object.
     */
    private static DBRTCManager instance;

    public static synchronized DBRTCManager getInstance() {
        if (instance == null) {
            instance = new DBRTCManager();
        }
        return instance;
    }

    /**
     * Reported from WebRTC's threads.
     */
    public interface PeerEvents {
        /**
         * Called with each description this side creates, offer or answer, for signalling to
         * userId.
         */
        void onLocalDescription(String userId, SessionDescription sdp);

        /**
         * Each locally gathered candidate, for signalling to userId.
         */
        void onIceCandidate(String userId, IceCandidate candidate);

        void onIceConnected(String userId);

        /**
         * Raised for both the DISCONNECTED and the FAILED ICE states.
         */
        void onIceDisconnected(String userId);

        void onPeerConnectionError(String userId, String description);
    }

    private PeerConnectionFactory factory;
    private EglBase eglBase;
    private MediaStream localStream;
    private VideoCapturerAndroid videoCapturer;
    private VideoSource videoSource;
    private List<PeerConnection.IceServer> iceServers;
    private PeerEvents events;
    /**
     * Open connections keyed by remote user id, at most one per id, since createPeerConnection
     * skips ids already present.
     */
    private final Map<String, PeerConnection> peers = new HashMap<>();
    /**
     * Every renderer initialised on the shared EGL context, kept so close can release them.
     */
    private final List<SurfaceViewRenderer> renderers = new ArrayList<>();

    /**
     * Creates the factory and the local stream: audio, plus the front camera's video shown in
     * localRender when the device has a camera.
     */
    public synchronized void startCall(Context context, SurfaceViewRenderer localRender,
                                       List<PeerConnection.IceServer> iceServers, PeerEvents events) {
        this.iceServers = iceServers;
        this.events = events;
        // This global Android setup has to come before the factory is created.
        PeerConnectionFactory.initializeAndroidGlobals(context, true, true, true);
        factory = new PeerConnectionFactory();
        localStream = factory.createLocalMediaStream("ARDAMS");
        localStream.addTrack(factory.createAudioTrack("ARDAMSa0", factory.createAudioSource(new MediaConstraints())));
        // With no front camera the name is null and the stream carries audio only; videoCapturer
        // stays null, so the camera methods do nothing.
        String cameraName = CameraEnumerationAndroid.getNameOfFrontFacingDevice();
        if (cameraName != null) {
            videoCapturer = VideoCapturerAndroid.create(cameraName, null);
            videoSource = factory.createVideoSource(videoCapturer, new MediaConstraints());
            VideoTrack videoTrack = factory.createVideoTrack("ARDAMSv0", videoSource);
            videoTrack.addRenderer(new VideoRenderer(initRenderer(localRender)));
            localStream.addTrack(videoTrack);
        }
    }

    /**
     * The connection to userId; its remote video goes to remoteRender.
     */
    public synchronized void createPeerConnection(final String userId, final SurfaceViewRenderer remoteRender) {
        // Does nothing before startCall has built the factory, or when userId already has a
        // connection; a repeated call keeps the first renderer.
        if (factory == null || peers.containsKey(userId)) {
            return;
        }
        MediaConstraints constraints = new MediaConstraints();
        constraints.optional.add(new MediaConstraints.KeyValuePair("DtlsSrtpKeyAgreement", "true"));
        // The observer tags each event with the userId captured here, so events from different
        // connections can be told apart; events must already be set by startCall.
        PeerConnection peerConnection = factory.createPeerConnection(iceServers, constraints, new PeerConnection.Observer() {
            @Override
            public void onIceCandidate(IceCandidate candidate) {
                events.onIceCandidate(userId, candidate);
            }

            @Override
            public void onIceConnectionChange(PeerConnection.IceConnectionState state) {
                // States other than CONNECTED, DISCONNECTED and FAILED are not reported.
                if (state == PeerConnection.IceConnectionState.CONNECTED) {
                    events.onIceConnected(userId);
                } else if (state == PeerConnection.IceConnectionState.DISCONNECTED
                        || state == PeerConnection.IceConnectionState.FAILED) {
                    events.onIceDisconnected(userId);
                }
            }

            @Override
            public void onAddStream(MediaStream stream) {
                // Only a stream with exactly one video track gets the remote renderer; an
                // audio-only stream is left without one.
                if (stream.videoTracks.size() == 1) {
                    stream.videoTracks.get(0).addRenderer(new VideoRenderer(initRenderer(remoteRender)));
                }
            }

            @Override
            public void onSignalingChange(PeerConnection.SignalingState state) {
            }

            @Override
            public void onIceConnectionReceivingChange(boolean receiving) {
            }

            @Override
            public void onIceGatheringChange(PeerConnection.IceGatheringState state) {
            }

            @Override
            public void onRemoveStream(MediaStream stream) {
            }

            @Override
            public void onDataChannel(org.webrtc.DataChannel dataChannel) {
            }

            @Override
            public void onRenegotiationNeeded() {
            }
        });
        // Every connection sends this same local stream, so each remote user gets the same audio
        // and camera.
        peerConnection.addStream(localStream);
        peers.put(userId, peerConnection);
    }

    public synchronized void createOffer(String userId) {
        PeerConnection peerConnection = peers.get(userId);
        if (peerConnection != null) {
            // The created offer goes to SdpHandler, which sets it as local and reports it through
            // onLocalDescription.
            peerConnection.createOffer(new SdpHandler(userId, peerConnection), sdpConstraints());
        }
    }

    /**
     * An offer is answered at once.
     */
    public synchronized void setRemoteDescription(String userId, SessionDescription sdp) {
        PeerConnection peerConnection = peers.get(userId);
        if (peerConnection != null) {
            SdpHandler handler = new SdpHandler(userId, peerConnection);
            peerConnection.setRemoteDescription(handler, sdp);
            // The answer is requested right after the remote offer is handed over; an incoming
            // answer is only set.
            if (sdp.type == SessionDescription.Type.OFFER) {
                peerConnection.createAnswer(handler, sdpConstraints());
            }
        }
    }

    public synchronized void addRemoteIceCandidate(String userId, IceCandidate candidate) {
        PeerConnection peerConnection = peers.get(userId);
        if (peerConnection != null) {
            // A candidate for a user without a connection is dropped, not kept for later.
            peerConnection.addIceCandidate(candidate);
        }
    }

    public synchronized void setAudioEnabled(boolean enabled) {
        if (localStream != null && !localStream.audioTracks.isEmpty()) {
            // Only the first audio track is toggled; before startCall or after close this does
            // nothing.
            localStream.audioTracks.get(0).setEnabled(enabled);
        }
    }

    public synchronized void setVideoEnabled(boolean enabled) {
        if (localStream != null && !localStream.videoTracks.isEmpty()) {
            localStream.videoTracks.get(0).setEnabled(enabled);
        }
    }

    public synchronized void switchCamera() {
        if (videoCapturer != null) {
            videoCapturer.switchCamera(null);
        }
    }

    public synchronized void changeCaptureFormat(int width, int height, int framerate) {
        if (videoCapturer != null) {
            // Passes the width, height and frame rate to the capturer as an output format request.
            videoCapturer.onOutputFormatRequest(width, height, framerate);
        }
    }

    public synchronized void closePeer(String userId) {
        // The entry is removed first, so later calls for this userId find nothing and return
        // quietly.
        PeerConnection peerConnection = peers.remove(userId);
        if (peerConnection != null) {
            // The local stream is shared by every connection, so it is taken off before disposing.
            peerConnection.removeStream(localStream);
            peerConnection.close();
            peerConnection.dispose();
        }
    }

    /**
     * Ends the call: every connection, the camera and the factory.
     */
    public synchronized void close() {
        // Connections go first, while the stream and the factory they use still exist.
        for (PeerConnection peerConnection : peers.values()) {
            peerConnection.removeStream(localStream);
            peerConnection.close();
            peerConnection.dispose();
        }
        peers.clear();
        if (videoSource != null) {
            videoSource.dispose();
        }
        if (factory != null) {
            factory.dispose();
        }
        // Renderers are released before eglBase because they were initialised on its context.
        for (SurfaceViewRenderer renderer : renderers) {
            renderer.release();
        }
        renderers.clear();
        if (eglBase != null) {
            eglBase.release();
        }
        // Clearing the fields turns later calls into no-ops and lets startCall begin a fresh call.
        videoSource = null;
        videoCapturer = null;
        localStream = null;
        factory = null;
        eglBase = null;
    }

    /**
     * Creates one EGL context on first use and shares it between the local renderer and every
     * remote renderer; synchronized because onAddStream calls it from WebRTC's thread.
     */
    private synchronized SurfaceViewRenderer initRenderer(SurfaceViewRenderer renderer) {
        if (eglBase == null) {
            eglBase = EglBase.create();
        }
        renderer.init(eglBase.getEglBaseContext(), null);
        renderers.add(renderer);
        return renderer;
    }

    private MediaConstraints sdpConstraints() {
        MediaConstraints constraints = new MediaConstraints();
        // Both are mandatory, so even a device without a camera asks the remote side for video.
        constraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
        constraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "true"));
        return constraints;
    }

    /**
     * A created description becomes the local one and is handed on; failures are reported.
     */
    private class SdpHandler implements SdpObserver {
        private final String userId;
        private final PeerConnection peerConnection;

        SdpHandler(String userId, PeerConnection peerConnection) {
            this.userId = userId;
            this.peerConnection = peerConnection;
        }

        @Override
        public void onCreateSuccess(SessionDescription sdp) {
            // The same handler observes the set, so a successful set is logged and a failed one
            // reported.
            peerConnection.setLocalDescription(this, sdp);
            // The description is handed on at once, without waiting for onSetSuccess.
            events.onLocalDescription(userId, sdp);
        }

        @Override
        public void onSetSuccess() {
            LogUtil.logDebug("DBRTCManager", "description set for " + userId);
        }

        @Override
        public void onCreateFailure(String error) {
            events.onPeerConnectionError(userId, error);
        }

        @Override
        public void onSetFailure(String error) {
            events.onPeerConnectionError(userId, error);
        }
    }
}
