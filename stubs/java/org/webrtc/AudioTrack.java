/*
 * Stand-in for libjingle's org.webrtc.AudioTrack (io.pristine:libjingle): a track that carries no sound.
 */
package org.webrtc;

public class AudioTrack extends MediaStreamTrack {
    AudioTrack(String id) {
        super(id);
    }
}
