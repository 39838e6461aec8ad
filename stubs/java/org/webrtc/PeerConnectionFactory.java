/*
 * Stand-in for libjingle's org.webrtc.PeerConnectionFactory (io.pristine:libjingle): the real one loads
 * WebRTC's native library, which can't load on a JVM. This one makes the plain-Java stand-ins of
 * PeerConnection, MediaStream, the tracks and the sources; their callbacks come on one signalling
 * thread, as the real ones do. No audio or video is captured or sent, and no ICE server is contacted.
 */
package org.webrtc;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PeerConnectionFactory {
    private final ExecutorService signalingThread = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "signaling_thread");
        thread.setDaemon(true);
        return thread;
    });

    /** The device's audio and video set up for WebRTC: there is nothing to set up here. */
    public static boolean initializeAndroidGlobals(Object context, boolean initializeAudio, boolean initializeVideo,
                                                   boolean videoHwAcceleration) {
        return context != null;
    }

    public PeerConnection createPeerConnection(List<PeerConnection.IceServer> iceServers, MediaConstraints constraints,
                                               PeerConnection.Observer observer) {
        return new PeerConnection(signalingThread, observer);
    }

    public MediaStream createLocalMediaStream(String label) {
        return new MediaStream(label);
    }

    public AudioSource createAudioSource(MediaConstraints constraints) {
        return new AudioSource();
    }

    public AudioTrack createAudioTrack(String id, AudioSource source) {
        return new AudioTrack(id);
    }

    public VideoSource createVideoSource(VideoCapturer capturer, MediaConstraints constraints) {
        return new VideoSource(capturer);
    }

    public VideoTrack createVideoTrack(String id, VideoSource source) {
        return new VideoTrack(id);
    }

    /** Ends the signalling thread once the callbacks already queued have run. */
    public void dispose() {
        signalingThread.shutdown();
    }
}
