/* Stand-in for the WebRTC media engine (org.webrtc), which has no build for this host: only the
   members the app calls. */
package org.webrtc;

import java.util.LinkedList;

public class MediaConstraints {
    public final LinkedList<KeyValuePair> mandatory = new LinkedList<>();

    public static class KeyValuePair {
        final String key;
        final String value;

        public KeyValuePair(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }
}
