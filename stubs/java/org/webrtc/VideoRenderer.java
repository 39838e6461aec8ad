/*
 * Stand-in for libjingle's org.webrtc.VideoRenderer (io.pristine:libjingle), whose constructor wraps
 * the callbacks (a SurfaceViewRenderer) in native code: here it only keeps them; no frame is delivered.
 */
package org.webrtc;

public class VideoRenderer {
    final Callbacks callbacks;

    /** What a renderer draws frames on; libjingle's SurfaceViewRenderer is one. */
    public interface Callbacks {
    }

    public VideoRenderer(Callbacks callbacks) {
        this.callbacks = callbacks;
    }
}
