/* Stand-in for the WebRTC media engine (org.webrtc), which has no build for this host: only the
   members the app calls. */
package org.webrtc;

public class DataChannel {
}
