/* Stand-in for the WebRTC media engine (org.webrtc), which has no build for this host: only the
   members the app calls. */
package org.webrtc;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Negotiates through the app's signaling: offers and answers describe the local streams (an m= line
 * and an a=msid line a track), setting the local description gathers one host candidate, and once
 * both descriptions are set and a remote candidate is added the connection is CONNECTED, then
 * COMPLETED (its one candidate pair checked), and the remote description's stream is handed to
 * onAddStream. No media flows.
 */
public class PeerConnection {
    public enum SignalingState { STABLE }

    public enum IceConnectionState { CHECKING, CONNECTED, COMPLETED }

    public enum IceGatheringState { GATHERING, COMPLETE }

    public static class IceServer {
        public IceServer(String uri) {
        }
    }

    public interface Observer {
        void onSignalingChange(SignalingState newState);

        void onIceConnectionChange(IceConnectionState newState);

        void onIceConnectionReceivingChange(boolean receiving);

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);

        void onDataChannel(DataChannel dataChannel);

        void onRenegotiationNeeded();
    }

    private static final AtomicInteger ports = new AtomicInteger(50000);

    private final ExecutorService signalingThread;
    private final Observer observer;
    private final List<MediaStream> localStreams = new ArrayList<>();
    private SessionDescription localDescription;
    private SessionDescription remoteDescription;
    private boolean remoteCandidate;
    private boolean connected;
    private volatile boolean closed;

    PeerConnection(ExecutorService signalingThread, Observer observer) {
        this.signalingThread = signalingThread;
        this.observer = observer;
    }

    public boolean addStream(MediaStream stream) {
        return localStreams.add(stream);
    }

    public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        // Constraints are ignored here, whereas in real WebRTC they shape the offer, for example
        // whether to receive audio or video.
        post(() -> sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, describe())));
    }

    public void createAnswer(SdpObserver sdpObserver, MediaConstraints constraints) {
        post(() -> {
            if (remoteDescription == null) {
                sdpObserver.onCreateFailure("CreateAnswer can't be called before SetRemoteDescription.");
            } else {
                sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER, describe()));
            }
        });
    }

    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        post(() -> {
            // Any description is accepted, so onSetFailure is never called and no signaling change
            // is reported, whereas real WebRTC rejects bad or out-of-order SDP and reports
            // signaling state changes.
            localDescription = sdp;
            sdpObserver.onSetSuccess();
            observer.onIceGatheringChange(IceGatheringState.GATHERING);
            String mid = sdp.description.contains("m=audio") ? "audio" : "video";
            observer.onIceCandidate(new IceCandidate(mid, 0,
                    "candidate:1 1 udp 2122260223 127.0.0.1 " + ports.getAndIncrement() + " typ host"));
            observer.onIceGatheringChange(IceGatheringState.COMPLETE);
            checkConnected();
        });
    }

    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        post(() -> {
            remoteDescription = sdp;
            sdpObserver.onSetSuccess();
            checkConnected();
        });
    }

    public boolean addIceCandidate(IceCandidate candidate) {
        post(() -> {
            // The candidate's content is ignored, so any single call counts as the remote
            // candidate.
            remoteCandidate = true;
            checkConnected();
        });
        return true;
    }

    /** Stops all further callbacks; reports no state. */
    public void close() {
        closed = true;
    }

    private void post(Runnable task) {
        signalingThread.execute(() -> {
            if (!closed) {
                task.run();
            }
        });
    }

    private void checkConnected() {
        if (connected || localDescription == null || remoteDescription == null || !remoteCandidate) {
            return;
        }
        connected = true;
        observer.onIceConnectionChange(IceConnectionState.CHECKING);
        observer.onIceConnectionChange(IceConnectionState.CONNECTED);
        observer.onIceConnectionChange(IceConnectionState.COMPLETED);
        // Here onAddStream waits for the connection, whereas real WebRTC calls it when the remote
        // description is applied, before ICE connects.
        observer.onAddStream(remoteStream());
    }

    private String describe() {
        StringBuilder sdp = new StringBuilder("v=0\r\no=- " + System.nanoTime() + " 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n");
        for (MediaStream stream : localStreams) {
            for (AudioTrack track : stream.audioTracks) {
                sdp.append("m=audio 9 RTP/AVP 111\r\na=msid:").append(stream.label).append(' ').append(track.id).append("\r\n");
            }
            for (VideoTrack track : stream.videoTracks) {
                sdp.append("m=video 9 RTP/AVP 96\r\na=msid:").append(stream.label).append(' ').append(track.id).append("\r\n");
            }
        }
        return sdp.toString();
    }

    /** The stream the remote description announces, one track an m= line. */
    private MediaStream remoteStream() {
        MediaStream stream = null;
        String kind = null;
        for (String line : remoteDescription.description.split("\r\n")) {
            if (line.startsWith("m=")) {
                kind = line.substring(2, line.indexOf(' '));
            } else if (line.startsWith("a=msid:")) {
                String[] msid = line.substring(7).split(" ");
                if (stream == null) {
                    stream = new MediaStream(msid[0]);
                }
                if ("audio".equals(kind)) {
                    stream.addTrack(new AudioTrack(msid[1]));
                } else {
                    stream.addTrack(new VideoTrack(msid[1]));
                }
            }
        }
        return stream;
    }
}
