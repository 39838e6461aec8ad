/*
 * Stand-in for libjingle's org.webrtc.VideoTrack (io.pristine:libjingle): a track that carries no
 * frames; it keeps the renderers that it is shown in.
 */
package org.webrtc;

import java.util.LinkedList;

public class VideoTrack extends MediaStreamTrack {
    final LinkedList<VideoRenderer> renderers = new LinkedList<>();

    VideoTrack(String id) {
        super(id);
    }

    public void addRenderer(VideoRenderer renderer) {
        renderers.add(renderer);
    }
}
