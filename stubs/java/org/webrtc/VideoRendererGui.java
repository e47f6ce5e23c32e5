/* Stand-in for the WebRTC media engine (org.webrtc), which has no build for this host: only the
   members the app calls. */
package org.webrtc;

import android.opengl.GLSurfaceView;

public class VideoRendererGui {
    public enum ScalingType { SCALE_ASPECT_FILL }

    private static GLSurfaceView view;

    public static void setView(GLSurfaceView surface, Runnable eglContextReadyCallback) {
        view = surface;
    }

    public static VideoRenderer createGui(int x, int y, int width, int height, ScalingType scalingType,
                                          boolean mirror) throws Exception {
        if (view == null) {
            throw new RuntimeException("Attempt to create yuv renderer before setting GLSurfaceView");
        }
        // Position, size, scaling and mirroring are ignored, and nothing is ever drawn.
        return new VideoRenderer(view);
    }
}
