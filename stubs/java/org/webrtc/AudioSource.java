/*
 * Stand-in for libjingle's org.webrtc.AudioSource (io.pristine:libjingle), the native microphone
 * source: nothing is recorded here.
 */
package org.webrtc;

public class AudioSource {
    AudioSource() {
    }
}
