/*
 * Stand-in for libjingle's org.webrtc.VideoSource (io.pristine:libjingle), the native source fed by a
 * camera capturer: it holds the capturer until it is disposed; no frames are captured.
 */
package org.webrtc;

public class VideoSource {
    VideoCapturer capturer;

    VideoSource(VideoCapturer capturer) {
        this.capturer = capturer;
    }

    public void dispose() {
        capturer = null;
    }
}
