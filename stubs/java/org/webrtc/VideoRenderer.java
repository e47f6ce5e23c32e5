/* Stand-in for the WebRTC media engine (org.webrtc), which has no build for this host: only the
   members the app calls. */
package org.webrtc;

import android.opengl.GLSurfaceView;

/** Draws a video track into a rectangle (in percent) of a GLSurfaceView. */
public class VideoRenderer {
    public final GLSurfaceView view;

    VideoRenderer(GLSurfaceView view) {
        this.view = view;
    }
}
