/*
 * Stand-in for libjingle's org.webrtc.VideoCapturerAndroid (io.pristine:libjingle), whose real one
 * streams the camera's frames into native code: here it only knows which of the device's cameras it
 * uses (switchCamera moves to the next one) and the format last asked for; no frames are captured.
 */
package org.webrtc;

import android.hardware.Camera;

public class VideoCapturerAndroid extends VideoCapturer {
    private int id;
    int requestedWidth;
    int requestedHeight;
    int requestedFramerate;

    public interface CameraEventsHandler {
    }

    public interface CameraSwitchHandler {
    }

    private VideoCapturerAndroid(int id) {
        this.id = id;
    }

    /** The capturer of the camera that CameraEnumerationAndroid names so, or null when there is none. */
    public static VideoCapturerAndroid create(String name, CameraEventsHandler eventsHandler) {
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            if (name.equals(CameraEnumerationAndroid.getDeviceName(i))) {
                return new VideoCapturerAndroid(i);
            }
        }
        return null;
    }

    public void switchCamera(CameraSwitchHandler switchEventsHandler) {
        if (Camera.getNumberOfCameras() > 1) {
            id = (id + 1) % Camera.getNumberOfCameras();
        }
    }

    public void onOutputFormatRequest(int width, int height, int framerate) {
        requestedWidth = width;
        requestedHeight = height;
        requestedFramerate = framerate;
    }
}
