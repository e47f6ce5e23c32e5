/*
 * Builds its own WebRTC peer connection carrying a video and an audio track, then connects to the
 * signaling server with a base64 auth token. Signaling events drive the exchange: createoffer
 * makes it the offerer, while offer makes it the answerer. Every message it sends afterwards is
 * addressed to the peer id held in to. Its own SDP and ICE candidates go out through emit, and
 * received collects the ICE connection states, Leave notices and socket errors that tests wait on.
 */
package com.tortelor.randomvideochat;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.socket.client.IO;
import io.socket.client.Socket;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.VideoCapturerAndroid;

/** A second user: a socket.io client with the WebRTC stand-in, offering or answering. */
class Partner implements PeerConnection.Observer, SdpObserver {
    final List<String> received = new CopyOnWriteArrayList<>();
    final Socket socket;
    private final PeerConnection peerConnection;
    /**
     * Written on socket threads and read when emitting, hence volatile; null until createoffer or
     * offer names the other side.
     */
    private volatile String to;
    /**
     * Set only by createoffer; onCreateSuccess uses it to choose between sending offer and answer.
     */
    private boolean offering;

    Partner(int port, String apiKey) throws Exception {
        PeerConnectionFactory factory = new PeerConnectionFactory();
        MediaStream stream = factory.createLocalMediaStream("partnerstream");
        stream.addTrack(factory.createVideoTrack("partnervideo", factory.createVideoSource(
                VideoCapturerAndroid.create(VideoCapturerAndroid.getNameOfFrontFacingDevice(), null), new MediaConstraints())));
        stream.addTrack(factory.createAudioTrack("partneraudio", factory.createAudioSource(new MediaConstraints())));
        peerConnection = factory.createPeerConnection(new ArrayList<>(), new MediaConstraints(), this);
        peerConnection.addStream(stream);
        IO.Options options = new IO.Options();
        // The key goes base64-encoded into the auth_token query parameter, which the server checks
        // before accepting the socket.
        options.query = "auth_token=" + java.util.Base64.getEncoder().encodeToString(apiKey.getBytes());
        // forceNew keeps this client's connection apart from any other socket.io client in the
        // same JVM, such as the app's.
        options.forceNew = true;
        socket = IO.socket("http://127.0.0.1:" + port, options);
        socket.on("createoffer", args -> {
            // createoffer names the other user under id, whereas offer names its sender under
            // from.
            to = ((JSONObject) args[0]).optString("id");
            offering = true;
            peerConnection.createOffer(this, new MediaConstraints());
        }).on("offer", args -> {
            to = ((JSONObject) args[0]).optString("from");
            // The remote offer is applied before createAnswer, because the answer is built against
            // it.
            peerConnection.setRemoteDescription(this, description(SessionDescription.Type.OFFER, args[0]));
            peerConnection.createAnswer(this, new MediaConstraints());
        }).on("answer", args -> peerConnection.setRemoteDescription(this, description(SessionDescription.Type.ANSWER, args[0])))
                .on("candidate", args -> {
                    JSONObject candidate = (JSONObject) args[0];
                    peerConnection.addIceCandidate(new IceCandidate(candidate.optString("sdpMid"),
                            candidate.optInt("sdpMLineIndex"), candidate.optString("sdp")));
                }).on("Leave", args -> received.add("Leave"))
                .on(Socket.EVENT_ERROR, args -> received.add("error " + args[0]));
        socket.connect();
    }

    private static SessionDescription description(SessionDescription.Type type, Object message) {
        return new SessionDescription(type, ((JSONObject) message).optString("sdp"));
    }

    private void emit(String event, JSONObject message) {
        try {
            // put adds the To field to the caller's object before it is sent, so every outgoing
            // message names the peer.
            socket.emit(event, message.put("To", to));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    void leave() throws JSONException {
        emit("Leave", new JSONObject());
    }

    @Override
    public void onCreateSuccess(SessionDescription sdp) {
        // The created description is applied locally before it is sent; the same callback serves
        // both offers and answers.
        peerConnection.setLocalDescription(this, sdp);
        try {
            emit(offering ? "offer" : "answer", new JSONObject().put("sdp", sdp.description));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onIceCandidate(IceCandidate candidate) {
        try {
            emit("candidate", new JSONObject().put("sdpMid", candidate.sdpMid)
                    .put("sdpMLineIndex", candidate.sdpMLineIndex).put("sdp", candidate.sdp));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onIceConnectionChange(PeerConnection.IceConnectionState newState) {
        // States are recorded by name, e.g. CONNECTED, which is what tests look for.
        received.add(newState.toString());
    }

    @Override
    public void onSetSuccess() {
    }

    @Override
    public void onCreateFailure(String error) {
    }

    @Override
    public void onSetFailure(String error) {
    }

    @Override
    public void onSignalingChange(PeerConnection.SignalingState newState) {
    }

    @Override
    public void onIceConnectionReceivingChange(boolean receiving) {
    }

    @Override
    public void onIceGatheringChange(PeerConnection.IceGatheringState newState) {
    }

    @Override
    public void onAddStream(MediaStream stream) {
    }

    @Override
    public void onRemoveStream(MediaStream stream) {
    }

    @Override
    public void onDataChannel(DataChannel dataChannel) {
    }

    @Override
    public void onRenegotiationNeeded() {
    }
}
