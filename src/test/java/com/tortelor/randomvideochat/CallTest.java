/*
 * End-to-end checks of MainActivity's call flow against a real Node signaling process, started for
 * each test, and Partner clients, all over socket.io. Network traffic runs on real threads while
 * the app's timers run on Robolectric's paused main looper. waitFor therefore polls a condition
 * every 20 ms, idling the looper each time, for up to 15 seconds, while timed steps of the app are
 * driven with idleFor. Each test starts with ads removed, and stopAll tears down the activity,
 * every partner socket and the server process.
 */
package com.tortelor.randomvideochat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.hardware.Camera;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import io.socket.client.Socket;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** The call jobs, through MainActivity against the signaling stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CallTest {
    private LocalSignaling signaling;
    /**
     * Every Partner created by join or by a test is added here so stopAll can disconnect it.
     */
    private final List<Partner> partners = new ArrayList<>();
    private ActivityController<MainActivity> controller;

    @Before
    public void startServer() throws Exception {
        // Appdata.removeads is static; setting it before each test keeps ads out of every call
        // flow here.
        Appdata.removeads = true;
        signaling = new LocalSignaling();
    }

    @After
    public void stopAll() {
        // An activity that is already finishing is left alone; otherwise it is paused and stopped
        // before the partners disconnect and the server process is destroyed.
        if (controller != null && !controller.get().isFinishing()) {
            controller.pause().stop();
        }
        for (Partner partner : partners) {
            partner.socket.disconnect();
        }
        signaling.stop();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 15000; !condition.call(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // After the condition holds, one more idle runs whatever the satisfying event posted to
        // the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private MainActivity open() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    /** Lets the call screen's one-second delay pass, so that it connects. */
    private static void connect(MainActivity main) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The socket field is private, so it is read by reflection to learn when the connection is
        // up.
        Field socket = MainActivity.class.getDeclaredField("socket");
        socket.setAccessible(true);
        waitFor(() -> ((Socket) socket.get(main)).connected());
    }

    /** A second user: the one of the two who connected first gets createoffer. */
    private Partner join(MainActivity main) throws Exception {
        // The partner uses the activity's own API key, which the server accepts; a different key
        // is refused.
        Partner partner = new Partner(signaling.port, main.getAPIKey());
        partners.add(partner);
        waitFor(partner.socket::connected);
        return partner;
    }

    /** Alone for UserconnectTimeout: failedconnect, then nouser's video is being prepared. */
    private MainActivity aloneUntilTheVideoPrepares() throws Exception {
        MainActivity main = open();
        connect(main);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(main.UserconnectTimeout));
        // The prepare state is reached only if LocalSignaling's media info provider finds the
        // video and the server actually serves it.
        waitFor(() -> shadowOf(main.mediaPlayer).getState() == ShadowMediaPlayer.State.PREPARING);
        return main;
    }

    /** Connects, is matched with a new partner and checks that the call is up. */
    private Partner inCall(MainActivity main) throws Exception {
        connect(main);
        Partner partner = join(main);
        assertInCall(main, partner);
        return partner;
    }

    private static void assertInCall(MainActivity main, Partner partner) throws Exception {
        // All three must hold together: the activity's connected flag, the partner's ICE state
        // reported as CONNECTED, and a remote track that has arrived.
        waitFor(() -> main.connected && partner.received.contains("CONNECTED") && main.remoteVideoTrack != null);
        assertEquals(View.VISIBLE, main.btn_callEnd.getVisibility());
        assertEquals(View.GONE, main.videoView.getVisibility());
        assertEquals(View.VISIBLE, main.videoView1.getVisibility());
        assertEquals(View.GONE, main.tv_status.getVisibility());
        assertEquals(View.VISIBLE, main.chronometer.getVisibility());
        // The remote track must render into videoView1, the view made visible for the call.
        assertSame(main.videoView1, main.remoteVideoTrack.renderers.getFirst().view);
    }

    private static void clickContinueOnBuddyLeft(MainActivity main) throws Exception {
        // The buddy-left dialog arrives after socket or timer events, so it is polled for rather
        // than read at once.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.buddyLeft), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void waitingUserIsMatchedAndCallsThePartnerAndSwitchesCamera() throws Exception {
        MainActivity main = open();
        inCall(main);
        waitFor(() -> signaling.log.stream().anyMatch(line -> line.startsWith("connected ")));

        // A camera switch is observed through the capturer's device name, which must change after
        // one click.
        String camera = main.videoCapturerAndroid.deviceName;
        main.btn_camera.performClick();
        assertNotEquals(camera, main.videoCapturerAndroid.deviceName);
    }

    @Test
    public void aloneTheAppPlaysAVideoWithThePreviewThenEnds() throws Exception {
        // With exactly one camera registered, the first switch still reopens it as a new Camera
        // object, but a second switch keeps the same one.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        MainActivity main = aloneUntilTheVideoPrepares();
        assertTrue(main.isrunning);

        // One second matches the 1000 ms preparation delay from LocalSignaling's media info, after
        // which the video plays and isrunning turns false.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(main.isrunning);
        assertTrue(main.mediaPlayer.isPlaying());
        assertEquals(View.VISIBLE, main.chronometer.getVisibility());
        Camera preview = main.mCamera;
        assertTrue(shadowOf(preview).isPreviewing());
        main.btn_camera.performClick();
        assertNotSame(preview, main.mCamera);
        assertTrue(shadowOf(main.mCamera).isPreviewing());
        Camera onlyCamera = main.mCamera;
        main.btn_camera.performClick();
        assertSame(onlyCamera, main.mCamera);

        // Five seconds is the 5000 ms duration from the same media info, so the video ends, which
        // leads to the buddy-left dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        clickContinueOnBuddyLeft(main);
    }

    @Test
    public void endPressedWhileWaitingStopsTheAppOnceTheCountdownEnds() throws Exception {
        MainActivity main = aloneUntilTheVideoPrepares();
        main.btn_callEnd.performClick();
        main.btn_callEnd.performClick();
        // After two presses the toast names a three-second countdown; the activity is still open
        // at 2.5 s and finished by 3.5 s.
        assertEquals(main.getString(R.string.stopafter2) + " 3 seconds", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertFalse(main.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(main.isFinishing());
        int second = main.second;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // second must not change over three more seconds, showing that nothing keeps counting
        // after the activity finishes.
        assertEquals(second, main.second);
    }

    @Implements(Camera.class)
    public static class CameraThatFailsToPreview extends ShadowCamera {
        @Implementation
        @Override
        protected void startPreview() {
            throw new RuntimeException("no preview");
        }
    }

    @Test
    @Config(shadows = CameraThatFailsToPreview.class)
    public void aloneWithAFailingCameraTheAppSaysSoAndPlaysTheVideo() throws Exception {
        MainActivity main = aloneUntilTheVideoPrepares();
        // Once the preparation delay passes, the failing preview has shown its toast and playback
        // has started anyway.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Failed to load camera,Please restart", ShadowToast.getTextOfLatestToast());
        assertTrue(main.mediaPlayer.isPlaying());
    }

    @Test
    public void aloneTheAppEndsWhenTheVideoFails() throws Exception {
        MainActivity main = aloneUntilTheVideoPrepares();
        // Firing the player's error listener while it prepares clears isrunning at once and leads
        // straight to the buddy-left dialog.
        shadowOf(main.mediaPlayer).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        assertFalse(main.isrunning);
        clickContinueOnBuddyLeft(main);
    }

    @Test
    public void partnerWhoWaitedOffersThenLeavingShowsBuddyLeft() throws Exception {
        MainActivity main = open();
        // Here the partner waits first and so is the one that offers, leaving the app to answer;
        // the partner's Leave then brings up the buddy-left dialog.
        Partner partner = join(main);
        connect(main);
        assertInCall(main, partner);
        partner.leave();
        clickContinueOnBuddyLeft(main);
    }

    @Test
    public void endingTheCallTellsThePartnerAndCloses() throws Exception {
        MainActivity main = open();
        Partner partner = inCall(main);
        // The match timeout fires while already in a call; the server log must still show no
        // nouser line, so that late failedconnect must not put this user back on the waiting path.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(main.UserconnectTimeout).plusSeconds(1));
        Thread.sleep(1000); // time for a failedconnect, sent after the timeout, to reach the server
        main.btn_callEnd.performClick();
        assertEquals(main.getString(R.string.disconnect_toast), ShadowToast.getTextOfLatestToast());
        assertTrue(main.isFinishing());
        waitFor(() -> partner.received.contains("Leave") && signaling.log.stream().anyMatch(line -> line.startsWith("disconnect ")));
        assertTrue(signaling.log.stream().noneMatch(line -> line.startsWith("nouser ")));
    }

    @Implements(AudioRecord.class)
    public static class NoMicrophone {
        @Implementation
        protected static int getMinBufferSize(int sampleRateInHz, int channelConfig, int audioFormat) {
            return AudioRecord.ERROR;
        }
    }

    @Test
    @Config(shadows = NoMicrophone.class)
    public void withoutAMicrophoneTheCallStillConnects() throws Exception {
        inCall(open());
    }

    @Test
    public void wrongAuthTokenIsRefused() throws Exception {
        Partner stranger = new Partner(signaling.port, "wrong key");
        partners.add(stranger);
        // The refusal arrives as a socket error event, which Partner records with the prefix
        // error.
        waitFor(() -> stranger.received.contains("error not authorized"));
    }
}
