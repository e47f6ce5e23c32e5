/*
 * Runs one random video-chat session. onCreate builds the WebRTC audio and video tracks and shows
 * the local camera full-screen while waiting; one second later onConnect opens the peer connection
 * and a Socket.IO signaling link. Server events then drive the session: createoffer makes this
 * side the offerer, offer, answer and candidate exchange SDP and ICE data addressed through the
 * shared To id, nouser switches to a fallback video with a plain camera preview, and Leave shows a
 * buddy-left dialog. The flags nouser, isrunning, connected and isDialogShown, plus
 * ConnectedStatus from ICE, decide what the end-call button, switchCamera and the timeouts do.
 * Every exit path ends in Disconnect, which tears everything down and finishes the activity.
 */
package com.tortelor.randomvideochat;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.tortelor.randomvideochat.myapplication.Preferenc;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.io.IOException;
import java.net.URISyntaxException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Random;

import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.VideoCapturerAndroid;
import org.webrtc.VideoRenderer;
import org.webrtc.VideoRendererGui;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;

public class MainActivity extends AppCompatActivity {
    private static final String AUDIO_TRACK_ID = "audio1";
    private static final String SIGNALING_URI = "http://videochat.example";
    private static final String VIDEO_URI = "http://videochat.example/videos/";
    private static final String VIDEO_TRACK_ID = "video1";
    private static final String LOCAL_STREAM_ID = "stream1";
    private static final String SDP_MID = "sdpMid";
    private static final String SDP_M_LINE_INDEX = "sdpMLineIndex";
    private static final String SDP = "sdp";
    private static final String OFFER = "offer";
    private static final String ANSWER = "answer";
    private static final String CANDIDATE = "candidate";
    private static final String NOUSER = "nouser";
    private static final String CREATEOFFER = "createoffer";
    private static final String DISCONNECT = "disconnect";
    private static final String Leave = "Leave";
    private static final String Connected = "connected";
    private static final String FAILEDCONNECT = "failedconnect";
    /**
     * Peer id that every outgoing offer, answer, candidate and Leave message is addressed to. It
     * is static and is overwritten by each createoffer, offer and answer event, so it holds the
     * last peer heard from.
     */
    private static String To = "to";
    private Handler mHandler;
    static {
        // Loads the native library when the class initializes, before any instance exists, so the
        // native getKey and getAPIKey methods declared below can be bound.
        System.loadLibrary("native-lib");
    }
    VideoCapturerAndroid  videoCapturerAndroid;
    private PeerConnectionFactory peerConnectionFactory;
    TextView tv_status;
    private SurfaceHolder surfaceHolder = null;
    private SurfaceHolder surfaceHolder_local;
    private SurfaceHolder surfaceHolder_other;
    Chronometer chronometer;
    Camera  mCamera;
    FrameLayout frameNouser;
    /**
     * Renderers created by VideoRendererGui: the full-screen one shows local video while waiting,
     * the new one shows remote video after onAddStream, and the local one is the small corner box.
     */
    private VideoRenderer localPeerRenderer;
    private VideoRenderer otherPeerRenderer;
    private VideoRenderer newPeerRenderer;
    /**
     * Milliseconds the delayed setup waits after onConnect before it reports failedconnect, if ICE
     * has reached neither CONNECTED nor COMPLETED by then.
     */
    int UserconnectTimeout=10000;
    /**
     * True while a match or a fallback video is still loading. It is set by createoffer, offer and
     * nouser, and cleared when ICE connects or drops, when the fallback video is prepared or
     * fails, and when the countdown expires. disconnectCall uses it to choose between a delayed
     * and an immediate hang-up.
     */
    Boolean isrunning=false;
    private Socket socket;
    private PeerConnection peerConnection;
    private VideoSource localVideoSource;
    AudioManager audioManager;
    private MediaStream localMediaStream;
    /**
     * videoView draws the waiting full-screen local video; videoView1 takes over once remote media
     * arrives.
     */
    GLSurfaceView videoView , videoView1;
    /**
     * Plain surfaces: the big one receives the fallback video, and the small one holds the legacy
     * camera preview used in nouser mode.
     */
    SurfaceView gl_other_video,gl_local_video;
    VideoTrack localVideoTrack;
    AudioTrack localAudioTrack;
    /**
     * Seconds left on the end-call countdown; mStatusChecker lowers it and resets it to 5 when the
     * countdown fires.
     */
    int second = 5;
    RelativeLayout rel_other_video;
    LinearLayout lin_callContainer;
    VideoTrack remoteVideoTrack;
    ImageButton  btn_speaker, btn_camera, btn_mic, btn_callEnd,btn_report;
    Boolean speaker = false;
    Boolean mics = false;
    /**
     * True only between ICE reaching CONNECTED and a Leave, a nouser event or an ICE drop. While
     * it is true, hanging up first tells the peer through onLeave.
     */
    Boolean connected = false;
    /**
     * Set once the server sends nouser. From then on, switchCamera drives the legacy Camera
     * preview instead of the WebRTC capturer, and the failedconnect check is skipped.
     */
    Boolean nouser = false;
    Boolean cameraBack = false;
    /**
     * Set when a buddy-left dialog is shown, so that a later ICE DISCONNECTED does not finish the
     * activity underneath the dialog.
     */
    Boolean isDialogShown=false;

    public native String getKey();
    public native String getAPIKey();
    CryptLib cryptLib;
    VideoView otherVideo;
    /**
     * Name of the latest ICE connection state. The failedconnect timer compares it as a string.
     */
    String ConnectedStatus="";
    MediaPlayer mediaPlayer;
    String encrypt;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // requestWindowFeature must run before setContentView, which is why the no-title request
        // comes before the layout is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);
        // Shows an ad on about half of all launches. A 1-in-2 roll gates it, then a 1-in-3 roll
        // picks the first helper and any other roll picks the second. For example, rolls of 1 and
        // then 0 show the second helper.
        if(new Random().nextInt(2)==1){
            if(new Random().nextInt(3)==1){
                Appdata.ShowFaceboookLoadedAd(this);
            }
            else {
                Appdata.ShowAdmobLoadedAd(this);
            }
        }
        lin_callContainer = findViewById(R.id.buttons_call_container);
        btn_speaker = findViewById(R.id.button_speaker);
        btn_camera = findViewById(R.id.button_call_switch_camera);
        btn_mic = findViewById(R.id.button_mic);
        btn_callEnd = findViewById(R.id.button_call_disconnect);
        tv_status = findViewById(R.id.tvstatus);
        chronometer = findViewById(R.id.simpleChronometer);
        btn_report=findViewById(R.id.img_report);
        otherVideo=findViewById(R.id.other_video);
        gl_local_video=findViewById(R.id.small_video);
        gl_other_video=findViewById(R.id.big_video);
        frameNouser=findViewById(R.id.no_user);
        rel_other_video=findViewById(R.id.rel_other_video);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Marks the remote-video surface as secure, so its content is kept out of screenshots
            // and non-secure displays. The call exists only from API 17.
            gl_other_video.setSecure(true);
        }
        // The small local surface is translucent and layered above the big one, so it appears as a
        // corner overlay on top of the remote or fallback video.
        gl_local_video.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        gl_local_video.setZOrderMediaOverlay(true);
        gl_local_video.setZOrderOnTop(true);

        Utiles u = new Utiles(this);
        // Report asks for confirmation. On YES it opens an email chooser addressed to the
        // adminmain string resource, with preset subject and body. The dialog is not shown while
        // the activity is finishing.
        btn_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setIconAttribute(android.R.attr.alertDialogIcon);
                builder.setTitle(getString(R.string.app_name));
                builder.setMessage("Are you sure to report this user?");

                builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        dialog.cancel();
                        Log.e("RTCAPP dialog","on nagative");

                    }
                });

                builder.setNeutralButton("YES", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.e("RTCAPP dialog","on neutral");
                        dialog.cancel();
                        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                                "mailto",getString(R.string.adminmain), null));
                        intent.putExtra(Intent.EXTRA_SUBJECT,getString(R.string.emailsubject));
                        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.emailbody));
                        startActivity(Intent.createChooser(intent, "Send email..."));

                    }
                });
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        Log.e("RTCAPP dialog","on cancel");
                        dialog.cancel();
                    }
                });
                if(MainActivity.this.isFinishing()){

                }
                else
                {
                    AlertDialog alert = builder.create();
                    alert.show();}
            }
        });










        // The end-call button does not always hang up at once; disconnectCall may start a
        // countdown instead.
        btn_callEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disconnectCall();
            }
        });

        btn_speaker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSpeaker();
            }
        });

        btn_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("RTCAPP", "onDiconnect");
                switchCamera();
            }
        });

        btn_mic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMic();
            }
        });







        // Constraints asking the WebRTC audio source for noise suppression and echo cancellation.
        MediaConstraints voiceActConstraints = new MediaConstraints();
        voiceActConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googNoiseSuppression", "true"));
        voiceActConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googEchoCancellation", "true"));

        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        if (audioManager != null) {
            // Communication mode, speakerphone and a transient voice-call focus request set the
            // call's audio route before any track exists. The stored speaker preference applied
            // later in onCreate may turn speakerphone off again.
            audioManager.setMode( AudioManager.MODE_IN_COMMUNICATION );
            audioManager.setSpeakerphoneOn(true);
            audioManager.requestAudioFocus(null,AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,100,0);
}
        // Global WebRTC initialization must come before the factory is constructed. Every source,
        // track and the peer connection are created from this factory.
        PeerConnectionFactory.initializeAndroidGlobals(this, true, true, true, null);
        peerConnectionFactory = new PeerConnectionFactory();
        // Minimum buffer for 16 kHz mono 16-bit capture. If an error code comes back, the recorder
        // and the echo canceler are skipped entirely.
        int minBufferSize = AudioRecord.getMinBufferSize(16000,AudioFormat.CHANNEL_IN_MONO,AudioFormat.ENCODING_PCM_16BIT);
        if (minBufferSize != AudioRecord.ERROR && minBufferSize != AudioRecord.ERROR_BAD_VALUE) {

        // This recorder is never started in this code. Its audio session id is used only to attach
        // the platform echo canceler.
        AudioRecord audio = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION,16000,AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,minBufferSize);
//check if recorder has initalised
        if (audio.getState() == AudioRecord.STATE_INITIALIZED && AcousticEchoCanceler.isAvailable()) {
//enable AcousticEchoCanceler if available
            AcousticEchoCanceler echoCanceler = AcousticEchoCanceler.create(audio.getAudioSessionId());
            if (echoCanceler != null) {
                echoCanceler.setEnabled(true);
                Log.d("acoustic","AEC enabled");
            }
            else {
                Log.d("acoustic","AEC disabled");
            }
        }
        }
        AudioSource source = peerConnectionFactory.createAudioSource(voiceActConstraints);
        // The track starts enabled, but the stored mic preferences applied later in onCreate
        // decide its final state.
        localAudioTrack = peerConnectionFactory.createAudioTrack(AUDIO_TRACK_ID, source);
        localAudioTrack.setEnabled(true);

        // Prefers the front camera and falls back to the back one when no front capturer can be
        // created. createVideoSource then captures from whichever was obtained.
        videoCapturerAndroid = VideoCapturerAndroid.create(VideoCapturerAndroid.getNameOfFrontFacingDevice(),null);
        if(videoCapturerAndroid==null){
            videoCapturerAndroid = VideoCapturerAndroid.create(VideoCapturerAndroid.getNameOfBackFacingDevice(),null);
        }
        localVideoSource = peerConnectionFactory.createVideoSource(videoCapturerAndroid, new MediaConstraints());
        localVideoTrack = peerConnectionFactory.createVideoTrack(VIDEO_TRACK_ID, localVideoSource);
        localVideoTrack.setEnabled(true);

        // The stream bundles both local tracks; onConnect adds it to the peer connection.
        localMediaStream = peerConnectionFactory.createLocalMediaStream(LOCAL_STREAM_ID);
        localMediaStream.addTrack(localVideoTrack);
        localMediaStream.addTrack(localAudioTrack);
        videoView = findViewById(R.id.glview_call);
        videoView1=findViewById(R.id.glview_call1);
        // VideoRendererGui draws into videoView. createGui takes x, y, width and height in
        // percent, so the first renderer fills the view and the second is a 30 percent box
        // starting at 67, 67, near the lower right corner.
        VideoRendererGui.setView(videoView, null);
        try{
            otherPeerRenderer = VideoRendererGui.createGui(0, 0, 100, 100, VideoRendererGui.ScalingType.SCALE_ASPECT_FILL, true);
            localPeerRenderer = VideoRendererGui.createGui(67, 67, 30, 30, VideoRendererGui.ScalingType.SCALE_ASPECT_FILL, true);
            // While waiting for a peer, the local camera is drawn through the full-screen
            // renderer. The corner renderer is not attached until onAddStream.
            localVideoTrack.addRenderer(otherPeerRenderer);
        }
        catch (Exception e){
            e.printStackTrace();
        }
        // Player for the fallback video that is shown when the server reports no user.
        mediaPlayer = new MediaPlayer();

        surfaceHolder_other = gl_other_video.getHolder();
        surfaceHolder_local = gl_local_video.getHolder();
        // Attaches the player to the big surface as soon as that surface is created, so the
        // playback started later in the nouser flow has a target.
        surfaceHolder_other.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                Log.d("RTCAPP","On created");
                try {
                    mediaPlayer.setDisplay(holder);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            }
        });

        // Keeps the small surface's holder for the legacy Camera preview used in nouser mode. When
        // that surface goes away the camera is released, so it is not held by a dead preview.
        surfaceHolder_local.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                surfaceHolder = holder;
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                Log.e("RTCAPP", " surface changed");
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                Log.e("RTCAPP", " surface destroyed");
                if (mCamera != null) {
                    mCamera.release();
                    mCamera = null;
                }
            }
        });


        // Applies the speaker and mic flags stored in Utiles. The Preferenc values applied further
        // down override both.
        if (Utiles.GetFirstValue("speaker")) {
            audioManager.setSpeakerphoneOn(true);
            btn_speaker.setBackgroundResource(R.mipmap.ic_speaker);
        } else {
            audioManager.setSpeakerphoneOn(false);
            btn_speaker.setBackgroundResource(R.mipmap.ic_earpiece);
        }

        if (Utiles.GetFirstValue("mic")) {
            localAudioTrack.setEnabled(true);
            btn_mic.setBackgroundResource(R.mipmap.ic_mic);
        } else {
            localAudioTrack.setEnabled(false);
            btn_mic.setBackgroundResource(R.mipmap.ic_mic_off);
        }

        // One second after setup, onConnect starts signaling. mHandler is created here, so it
        // exists before any socket event can set isrunning and make StartCounting use it. The
        // nested check 10 s later emits failedconnect if no nouser event came and ICE is neither
        // CONNECTED nor COMPLETED. For example, a status of CHECKING at that moment sends it.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                onConnect();
                mHandler = new Handler();
                Handler han=new Handler();
                han.postDelayed(new Runnable() {
                    public void run() {
                        Log.d("onfinish","");
                        if(!nouser ) {

                            if(!ConnectedStatus.equals("CONNECTED") && !ConnectedStatus.equals("COMPLETED")){
                                socket.emit(FAILEDCONNECT);
                            }
                        }
                    }
                }, UserconnectTimeout);
            }
        }, 1000);

// Preferenc decides the mic and speaker state: its values are applied to the track and the audio
// route and copied into Utiles. The toggle methods read Utiles, so copying the values keeps both
// stores in step.
if(Preferenc.getSoundAudio()==false)
{
    localAudioTrack.setEnabled(false);
    btn_mic.setBackgroundResource(R.mipmap.ic_mic_off);
    Utiles.SaveFirstValue("mic", false);
    Preferenc.setSoundAudio(false);
}
else{
    localAudioTrack.setEnabled(true);
    btn_mic.setBackgroundResource(R.mipmap.ic_mic);
    Utiles.SaveFirstValue("mic", true);
   Preferenc. setSoundAudio(true);
}
if(Preferenc.getVideoSound()==false)
{
    audioManager.setSpeakerphoneOn(false);
    btn_speaker.setBackgroundResource(R.mipmap.ic_earpiece);

    Preferenc.setVideoSound(false);
    Utiles.SaveFirstValue("speaker", false);
}
else{
    audioManager.setSpeakerphoneOn(true);
    btn_speaker.setBackgroundResource(R.mipmap.ic_speaker);
    Preferenc.setVideoSound(true);
    Utiles.SaveFirstValue("speaker", true);
}

    }

    /**
     * In nouser mode, WebRTC capture has been stopped, so this swaps the legacy Camera between
     * front and back and restarts its preview on the small surface. Otherwise it asks the WebRTC
     * capturer to switch. cameraBack records which side is open: false means front, so the next
     * press opens the back camera. In nouser mode nothing happens while mCamera is null, and going
     * back to the front needs at least two cameras.
     */
    public void switchCamera(){
        if(nouser){
            if(cameraBack){
                if (mCamera != null && Camera.getNumberOfCameras() >= 2) {
                    mCamera.release();
                    mCamera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);
                    mCamera.setDisplayOrientation(90);
                    try {
                        mCamera.setPreviewDisplay(surfaceHolder);
                        mCamera.startPreview();
                    } catch (IOException e) {
                        // If the preview cannot be attached, no camera is left open. Later presses
                        // then do nothing until mCamera is set again.
                        mCamera.release();
                        mCamera = null;
                    }
                    cameraBack = false;
                }
            }
            else {
                if (mCamera != null) {
                    mCamera.release();
                    mCamera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
                    mCamera.setDisplayOrientation(90);
                    try {
                        mCamera.setPreviewDisplay(surfaceHolder);
                        mCamera.startPreview();
                    } catch (IOException e) {
                        mCamera.release();
                        mCamera = null;
                    }
                    cameraBack = true;
                }
            }
        }
        else {
            try {
                // Passing null registers no callback for the switch result; any thrown failure is
                // reported with a toast.
                videoCapturerAndroid.switchCamera(null);
            } catch (Exception e) {
                Dotoast("Failed to switch camera,Please try again");
                e.printStackTrace();
            }
        }
    }
    /**
     * Flips the mic based on the Utiles flag, not on the track's state. The new value is written
     * to both Utiles and Preferenc, so onCreate restores it on the next launch.
     */
    public void toggleMic() {
        if (Utiles.GetFirstValue("mic")) {
            localAudioTrack.setEnabled(false);
            btn_mic.setBackgroundResource(R.mipmap.ic_mic_off);
            Utiles.SaveFirstValue("mic", false);
            Preferenc.setSoundAudio(false);
        } else {
            localAudioTrack.setEnabled(true);
            btn_mic.setBackgroundResource(R.mipmap.ic_mic);
            Utiles.SaveFirstValue("mic", true);
            Preferenc.setSoundAudio(true);
        }
    }

    /**
     * Flips the audio route between speakerphone and earpiece based on the Utiles flag, and saves
     * the new state in both stores, as toggleMic does.
     */
    public void toggleSpeaker() {
        if (Utiles.GetFirstValue("speaker")) {
            audioManager.setSpeakerphoneOn(false);
            btn_speaker.setBackgroundResource(R.mipmap.ic_earpiece);
            Preferenc.setVideoSound(false);
            Utiles.SaveFirstValue("speaker", false);
        } else {
            audioManager.setSpeakerphoneOn(true);
            btn_speaker.setBackgroundResource(R.mipmap.ic_speaker);
            Preferenc.setVideoSound(true);
            Utiles.SaveFirstValue("speaker", true);
        }
    }

    /**
     * While a match or fallback video is still loading (isrunning), the hang-up is deferred.
     * StartCounting runs the first tick at once, so the toast reads 4 seconds, and the countdown
     * later calls back here with isrunning cleared. Otherwise the peer is told through onLeave
     * when connected, and Disconnect finishes the activity.
     */
    public void disconnectCall() {
        Log.e("RTCAPP","on disconnect"+isrunning);
        if(isrunning){
            StartCounting();
            Toast.makeText(this, getString(R.string.stopafter2) + " " + second + " seconds", Toast.LENGTH_SHORT).show();
        }
        else {
            Toast.makeText(this, getString(R.string.disconnect_toast), Toast.LENGTH_SHORT).show();
                    if (connected) {
                        Log.e("RTCAPP", "on stopped");
                        onLeave();
                    }
                    Disconnect();
        }

    }
    @Override
    protected void onStop() {
        super.onStop();
        if(connected){
            Log.e("RTCAPP","on stopped");
            onLeave();
        }
        Disconnect();
    }
    @Override
    protected void onUserLeaveHint() {
        Log.e("onUserLeaveHint", "Home button pressed");
        super.onUserLeaveHint();
    }





    /**
     * Back presses are ignored, so the end-call button and onStop are the ways out.
     */
    @Override
    public void onBackPressed() {

//Do Nothing

    }





    /**
     * Restarts the countdown chain. Pending ticks are removed before the first tick runs
     * synchronously, so only one chain of posts stays alive. Does nothing unless isrunning is set.
     */
    public void StartCounting() {
        if(isrunning) {
            mHandler.removeCallbacks(mStatusChecker);
            mStatusChecker.run();
        }
    }
    /**
     * Countdown tick period in milliseconds.
     */
    private int mInterval = 1000;
    /**
     * Each tick lowers second by one and reposts itself every mInterval ms. When second is 1, it
     * resets to 5, clears isrunning and calls disconnectCall, which now hangs up immediately.
     * Starting from 5, ticks run at 0, 1, 2 and 3 s, and the hang-up comes at 4 s.
     */
    Runnable mStatusChecker = new Runnable() {
        @Override
        public void run() {
            try {
                if (second > 1) {
                    second--;
                } else {
                    second = 5;
                    isrunning = false;
                    disconnectCall();
                }
            } finally {
                // The finally block reposts even after the hang-up branch. The isFinishing check
                // stops the chain once Disconnect has called finish.
                if (!isFinishing())
                    mHandler.postDelayed(mStatusChecker, mInterval);
            }
        }
    };
    /**
     * Creates the peer connection only once; later calls return early. It adds the local stream,
     * opens the signaling socket and registers every server event handler. The socket connects
     * with an auth_token query set to the Base64 form of the native API key.
     */
    public void onConnect() {
        Log.e("RTCAP","ONCONNECT");
        if(peerConnection != null)

            return;
        Log.e("peerconection", "yes");
        // A single STUN server is the only ICE server configured; no relay server is given.
        ArrayList<PeerConnection.IceServer> iceServers = new ArrayList<>();
        iceServers.add(new PeerConnection.IceServer("stun:stun.l.google.com:19302"));
        peerConnection = peerConnectionFactory.createPeerConnection(iceServers,
                new MediaConstraints(), peerConnectionObserver);
        peerConnection.addStream(localMediaStream);

        /* Creating socket and automatic connection after defining socket states */
        try {

            cryptLib=new CryptLib();
            JSONObject dataPacket =new JSONObject().put("name", getAPIKey());
            IO.Options op=new IO.Options();
            encrypt = Base64.encodeToString(getAPIKey().getBytes(),Base64.DEFAULT);
            op.query="auth_token="+encrypt;
            socket = IO.socket(SIGNALING_URI,op);
            socket.connect();

        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }


         /* Socket listeners */

                socket.on(CREATEOFFER, new Emitter.Listener() {
                    // The server pairs this client as the offerer. The payload id becomes To,
                    // createOffer makes sdpObserver send the result as an offer, and isrunning
                    // makes a hang-up wait for the countdown.
                    @Override
                    public void call(Object... args) {
                        isrunning=true;
                        try {
                            Log.e("RTCAPP","onCreateOffer from "+((JSONObject)args[0]).getString("id"));
                            To = ((JSONObject) args[0]).getString("id"); // from whom its create offer
                        }catch (JSONException e){
                        e.printStackTrace();
                    }
                        createOffer=true;
                        peerConnection.createOffer(sdpObserver, new MediaConstraints());
            }
                }).on(OFFER, new Emitter.Listener() {
            // Answerer side: the remote offer is applied and an answer is created. sdpObserver
            // sends it as an answer because createOffer stays false here. The sender's from field
            // becomes To.
            @Override
            public void call(Object... args) {
                try {
                    isrunning=true;
                    Log.e("RTCAPP","onOffer");
                    JSONObject params = (JSONObject) args[0];
                    SessionDescription sessionDescription = new SessionDescription(SessionDescription.Type.OFFER, params.getString(SDP));
                    To = params.getString("from");
                    Log.e("from",To);
                    peerConnection.setRemoteDescription(sdpObserver, sessionDescription);
                    peerConnection.createAnswer(sdpObserver, new MediaConstraints());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).on(ANSWER, new Emitter.Listener() {
            // Offerer side: applying the peer's answer completes the negotiation. To is refreshed
            // from the from field.
            @Override
            public void call(Object... args) {
                Log.e("RTCAPP","onAnswer");
                try {

                    JSONObject params = (JSONObject) args[0];
                    SessionDescription sessionDescription = new SessionDescription(SessionDescription.Type.ANSWER, params.getString(SDP));
                    To = params.getString("from");
                    Log.e("from",To);
                    peerConnection.setRemoteDescription(sdpObserver, sessionDescription);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).on(CANDIDATE, new Emitter.Listener() {
            // Adds a remote ICE candidate built from the mid, m-line index and sdp fields, the
            // same keys that onIceCandidate sends.
            @Override
            public void call(Object... args) {
                try {
                    Log.e("RTCAPP", "onCandidate");
                    JSONObject params = (JSONObject) args[0];
                    IceCandidate candidate = new IceCandidate(params.getString(SDP_MID), params.getInt(SDP_M_LINE_INDEX), params.getString(SDP));
                    peerConnection.addIceCandidate(candidate);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).on(NOUSER, new Emitter.Listener() {
            // No partner is available, and the server supplies the file name of a fallback video.
            // The flags switch switchCamera to the legacy camera and skip the failedconnect check.
            // The buddy-left dialog built here is shown when the video ends or fails, and both of
            // its exits call Disconnect.
            @Override
            public void call(Object... args) {
                nouser = true;
                isrunning=true;
                connected=false;
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setTitle(getString(R.string.app_name));
                builder.setMessage(getString(R.string.buddyLeft));

                builder.setPositiveButton(
                        "Continue",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                Disconnect();
                            }
                        }
                );

                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        Disconnect();
                    }
                });
                JSONObject obj=(JSONObject)args[0];
                // The player and view work is posted to the UI thread, because socket events
                // arrive off it.
                runOnUiThread(new Runnable() {
                    public void run() {
                        Log.e("RTCAPP","on no user");
                        try {
                            Log.e("RTCAPP","on no user"+Uri.parse(VIDEO_URI + obj.getString("url")));

                        if(MainActivity.this.isFinishing()){

                        }
                        else
                        {
                            try{
                            // The full address is the video folder plus the server's file name.
                            // prepareAsync returns at once, and playback starts only in
                            // onPrepared.
                            mediaPlayer.setDataSource(VIDEO_URI + obj.getString("url"));
                                mediaPlayer.prepareAsync();
                            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                                @Override
                                public boolean onError(MediaPlayer mp, int what, int extra) {
                                    Log.d("RTCAPP","On error");
                                    return false;
                                }
                            });
                            // Once the video is ready, the WebRTC side is shut down: capture
                            // stops, the full-screen renderer is detached and the peer connection
                            // is closed. A legacy Camera preview then opens on the small surface,
                            // using the front camera when there are at least two cameras. Finally
                            // the video plays and the chronometer starts from zero.
                            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                public void onPrepared(MediaPlayer mp) {
                                    Log.d("RTCAPP","On prepare");

                                    videoView.setVisibility(View.GONE);
                                    tv_status.setVisibility(View.GONE);
                                    isrunning=false;
                                    localVideoSource.stop();
                                    localVideoTrack.removeRenderer(otherPeerRenderer);
                                    peerConnection.close();
                                    try{
                                        releaseCameraAndPreview();
                                        if (Camera.getNumberOfCameras() >= 2) {
                                            //if you want to open front facing camera use this line
                                            mCamera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);
                                        } else {
                                            mCamera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
                                        }
                                        mCamera.setDisplayOrientation(90);
                                        mCamera.setPreviewDisplay(surfaceHolder);


                                    } catch (IOException e) {
                                        // Any failure leaves mCamera null, so the check below
                                        // shows the restart toast instead of starting a preview.
                                        if (mCamera != null) {
                                            mCamera.release();
                                            mCamera = null;
                                        }
                                        e.printStackTrace();
                                    }

                                    catch (Exception e) {
                                        if (mCamera != null) {
                                            mCamera.release();
                                            mCamera = null;
                                        }
                                        e.printStackTrace();
                                    }
                                    if(mCamera!=null){
                                        try{
                                        mCamera.startPreview();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Dotoast("Failed to load camera,Please restart");
                                        }
                                    }
                                    else{
                                        Dotoast("Failed to load camera,Please restart");
                                    }
                                    mediaPlayer.start();
                                    chronometer.setVisibility(View.VISIBLE);
                                    chronometer.setBase(SystemClock.elapsedRealtime());
                                    chronometer.start();

                                }
                            });
                            // When the video ends, the buddy-left dialog is shown and
                            // isDialogShown is set, so an ICE drop does not finish the activity
                            // under it.
                            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    if(MainActivity.this.isFinishing()){

                                    }
                                    else
                                    {builder.create().show();isDialogShown=true;}
                                }
                            });
                            // This replaces the error listener set above, because the player keeps
                            // only one. Returning true marks the error as handled, so the
                            // completion listener is not also called and the dialog is shown just
                            // once.
                            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                                public boolean onError(MediaPlayer mp, int what, int extra) {
                                    isrunning=false;
                                    if(MainActivity.this.isFinishing()){

                                    }
                                    else
                                    {try{builder.create().show();}catch (Exception e){e.printStackTrace();}
                                }
                                    return true;
                                }
                            });}
                            catch (IOException e) {
                                e.printStackTrace();
                            }
                            catch (IllegalArgumentException e) {
                                e.printStackTrace();

                            }
                            catch (SecurityException e) {
                                e.printStackTrace();

                            }
                            catch (IllegalStateException e) {
                                e.printStackTrace();

                            }
                            catch (JSONException e) {
                                e.printStackTrace();

                            }catch (Exception e) {
                                e.printStackTrace();

                            }

                        }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

            }
        }).on(Leave, new Emitter.Listener() {
            // The peer left: the timer stops, and the buddy-left dialog offers Continue, which
            // calls Disconnect, as cancelling does. If the window is already gone, showing the
            // dialog raises BadTokenException and the session is torn down directly.
            @Override
            public void call(Object... args) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        connected=false;
                        chronometer.stop();
                        try {
                            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                            builder.setTitle(getString(R.string.app_name));
                            builder.setMessage(getString(R.string.buddyLeft));
                            builder.setPositiveButton(
                                    "Continue",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            Disconnect();
                                        }
                                    }
                            );

                            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {

                                    Disconnect();
                                }
                            });
                            builder.create().show();
                            isDialogShown=true;
                        }
                        catch (WindowManager.BadTokenException e){Disconnect();isDialogShown=false;
                            e.printStackTrace();
                        }
                     }
                });
            } });


    }
    /**
     * Long toast shown on the application context.
     */
    private void Dotoast(String str) {
        Toast.makeText(getApplicationContext(), str, Toast.LENGTH_LONG).show();

    }
    /**
     * Releases the legacy camera so that Camera.open can claim it again.
     */
    private void releaseCameraAndPreview() {
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }
    }
    /**
     * Full teardown, then finish. It restores normal audio mode and the earpiece, stops capture,
     * closes the peer connection and socket when they exist, and releases the player and camera.
     */
    public void Disconnect() {
        chronometer.stop();
        audioManager.setMode(AudioManager.MODE_NORMAL);
        audioManager.setSpeakerphoneOn(false);
        localVideoSource.stop();
        if(peerConnection != null)
            peerConnection.close();
        if(socket != null)
            socket.disconnect();
        mediaPlayer.release();
        if(mCamera!=null)
            mCamera.release();
        finish();

    }
    /**
     * Asks the server to notify the current peer, sending the static peer id under the key To.
     */
    public void onLeave(){
        Log.e("onLeave","true");
        try {
            JSONObject toObj = new JSONObject();
            toObj.put("To", To);
            socket.emit(Leave, toObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /* Default PeerConnection Observer */
    PeerConnection.Observer peerConnectionObserver = new PeerConnection.Observer() {
        @Override
        public void onSignalingChange(PeerConnection.SignalingState signalingState) {
            Log.e("RTCAPP", "onSignalingChange:" + signalingState);
        }

        // ConnectedStatus keeps the state name for the failedconnect timer. On CONNECTED, the UI
        // switches to the call layout on the UI thread and the server is told with connected.
        // DISCONNECTED or FAILED end the session only while Utiles.isInternetOn reports true.
        // DISCONNECTED also holds off while a buddy-left dialog is showing, leaving that dialog to
        // call Disconnect.
        @Override
        public void onIceConnectionChange(PeerConnection.IceConnectionState iceConnectionState) {
             Log.e("RTCAPP", "onIceConnectionChange:" + iceConnectionState);
            Log.e("RTCAPP","To "+To);
            ConnectedStatus=iceConnectionState.toString();
            if (String.valueOf(iceConnectionState).equals("CONNECTED")) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        connected=true;isrunning=false;
                        btn_callEnd.setVisibility(View.VISIBLE);
                        socket.emit(Connected);
                        // The waiting view is paused and hidden. videoView1 shows the remote and
                        // local video that onAddStream attaches to it.
                        videoView.setVisibility(View.GONE);
                        videoView.onPause();

                        videoView1.setVisibility(View.VISIBLE);
                        tv_status.setVisibility(View.GONE);
                        chronometer.setVisibility(View.VISIBLE);
                        chronometer.setBase(SystemClock.elapsedRealtime());
                        chronometer.start();
                    }
                });
            } else if (String.valueOf(iceConnectionState).equals("DISCONNECTED")) {

                if(Utiles.isInternetOn(MainActivity.this)) {
                    isrunning=false;connected=false;
                    if(!isDialogShown)
                   Disconnect();
                }

            } else if (String.valueOf(iceConnectionState).equals("FAILED")) {
                if(Utiles.isInternetOn(MainActivity.this)) {
                    isrunning=false;connected=false;
                    Disconnect();
                }
            }

        }

        @Override
        public void onIceConnectionReceivingChange(boolean b) {
            Log.e("RTCAPP", "onSignalingChange:" + b);
        }

        @Override
        public void onIceGatheringChange(PeerConnection.IceGatheringState iceGatheringState) {
            Log.e("RTCAPP", "onGhatehringstatechage " + iceGatheringState);
        }

        // Each local candidate goes to the peer through the server, addressed to To, under the
        // same three keys the candidate handler reads.
        @Override
        public void onIceCandidate(IceCandidate iceCandidate) {
            Log.e("RTCAPP", "onIceCandidate " + iceCandidate);
            try {
                JSONObject iceCandidateObj = new JSONObject();
                iceCandidateObj.put(SDP_MID, iceCandidate.sdpMid);
                iceCandidateObj.put(SDP_M_LINE_INDEX, iceCandidate.sdpMLineIndex);
                iceCandidateObj.put(SDP, iceCandidate.sdp);
                iceCandidateObj.put("To", To);
                socket.emit(CANDIDATE, iceCandidateObj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Remote media has arrived. When the stream has at most one audio and one video track,
        // rendering moves to videoView1, with the remote video full-screen and the local video in
        // the 30 percent corner box, and then local capture is restarted. The local track is
        // disabled while the renderers are rebuilt and enabled again once attached. An empty video
        // list makes get(0) throw, and the outer catch only logs it.
        @Override
        public void onAddStream(final MediaStream mediaStream) {
            Log.e("RTCAPP", "onAddStream:" );
            Log.e("RTCAPP ", "audio size" + mediaStream.audioTracks);
            Log.e("RTCAPP ", "video size" + mediaStream.videoTracks);

            runOnUiThread(new Runnable() {
                public void run() {

                    // The renderer swap is posted once more to the UI thread's queue, so it runs
                    // after the current message has finished.
                    Handler handlerAddstream = new Handler();

                    handlerAddstream.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (mediaStream.audioTracks.size() <= 1 && mediaStream.videoTracks.size() <= 1) {
                                    localVideoTrack.setEnabled(false);
                                    VideoRendererGui.setView(videoView1,null);
                                    try{
                                        newPeerRenderer = VideoRendererGui.createGui(0, 0, 100, 100, VideoRendererGui.ScalingType.SCALE_ASPECT_FILL, true);
                                        localPeerRenderer = VideoRendererGui.createGui(67, 67, 30, 30, VideoRendererGui.ScalingType.SCALE_ASPECT_FILL, true);
                                    }
                                    catch (Exception e) {
                                        e.printStackTrace();

                                    }
                                    remoteVideoTrack = mediaStream.videoTracks.get(0);
                                    remoteVideoTrack.setEnabled(true);
                                    remoteVideoTrack.addRenderer(newPeerRenderer);
                                    localVideoTrack.setEnabled(true);
                                    localVideoTrack.addRenderer(localPeerRenderer);
                                    localVideoSource.restart();

                                }else{
                                    Log.d("Weird-looking stream:",mediaStream.toString());
                                }
                            }catch (Exception e){
                                Log.d("onstop","addstream");
                                    e.printStackTrace();}
                        }
                    });

                }
            });
        }

        @Override
        public void onRemoveStream(MediaStream mediaStream) {
            Log.e("RTCAPP", "onRemoveStream");
        }

        @Override
        public void onDataChannel(DataChannel dataChannel) {
            Log.e("RTCAPP", "onDatachannel");
        }

        @Override
        public void onRenegotiationNeeded() {
            Log.e("RTCAPP", "onRenagotiationNeeded");
        }
    };
    /**
     * True only on the side that received createoffer. It tells sdpObserver whether a created
     * description is sent as an offer or as an answer.
     */
    private boolean createOffer=false;
    /* Default Session Description Observer */
    SdpObserver sdpObserver = new SdpObserver() {
        // Called for both createOffer and createAnswer: the new description is set as the local
        // one and sent to To, as an offer when createOffer is set and as an answer otherwise. The
        // same observer is passed to setLocalDescription and setRemoteDescription, whose results
        // arrive in onSetSuccess or onSetFailure. Those callbacks, like onCreateFailure, only log.
        @Override
        public void onCreateSuccess(SessionDescription sessionDescription) {
            Log.e("RTCAPP", "onSDPCreate4 Success");

            peerConnection.setLocalDescription(sdpObserver, sessionDescription);
            try {
                JSONObject object = new JSONObject();
                object.put(SDP, sessionDescription.description);
                object.put("To", To);
                Log.e("to",To);
                if (createOffer) {
                    socket.emit(OFFER, object);
                } else {
                    socket.emit(ANSWER, object);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onSetSuccess() {
            Log.e("RTCAPP", "onSDPSetCreateSuccess");
        }

        @Override
        public void onCreateFailure(String s) {
            Log.e("RTCAPP", "onSDPCreateFailure");
        }

        @Override
        public void onSetFailure(String s) {
            Log.e("RTCAPP", "onSDPSetFailer");
        }
    };
}
