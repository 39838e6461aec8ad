/*
 * Stand-in for libjingle's org.webrtc.MediaStreamTrack (io.pristine:libjingle), whose real one is a
 * native track: its id and whether it is enabled (a muted microphone, a paused camera).
 */
package org.webrtc;

public class MediaStreamTrack {
    final String id;
    boolean enabled = true;

    MediaStreamTrack(String id) {
        this.id = id;
    }

    public boolean setEnabled(boolean enable) {
        enabled = enable;
        return true;
    }
}
