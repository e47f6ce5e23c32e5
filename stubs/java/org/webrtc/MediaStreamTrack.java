/* Stand-in for the WebRTC media engine (org.webrtc), which has no build for this host: only the
   members the app calls. */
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
