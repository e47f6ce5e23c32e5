/* Stand-in for the WebRTC media engine (org.webrtc), which has no build for this host: only the
   members the app calls. */
package org.webrtc;

/** The camera's frames; a run sees stop and restart in the capturer's state. */
public class VideoSource {
    final VideoCapturerAndroid capturer;

    VideoSource(VideoCapturerAndroid capturer) {
        this.capturer = capturer;
    }

    public void stop() {
        // This only sets a flag on the capturer, and no camera is released.
        capturer.capturing = false;
    }

    public void restart() {
        capturer.capturing = true;
    }
}
