/*
 * Drives the app from its launcher intent through every activity it starts, inside one Robolectric
 * JUnit method. The intent each built activity starts becomes the next one to build, so the chain
 * runs until an activity starts nothing. The last screen then has its main looper advanced in 50
 * ms steps, each matched by a real sleep, until it finishes or the deadline passes.
 */
package com.tortelor.randomvideochat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import okhttp3.OkHttpClient;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The app's start as its users do (not a test: the README's start command runs it): the launcher
 * intent under Robolectric, the app reaching the signaling stand-in on -Dsignaling.port, its Log
 * lines on stdout, for -Drun.seconds or until the call screen finishes.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {
    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        // route must run before any activity is built, because it installs the socket.io defaults
        // that the app's connections pick up; port 3000 is used when the property is unset.
        OkHttpClient client = LocalSignaling.route(Integer.getInteger("signaling.port", 3000));
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<? extends Activity> screen = null;
        // One deadline covers both loops; e.g. the default 40 gives end = now + 40000 ms.
        long end = System.currentTimeMillis() + 1000L * Integer.getInteger("run.seconds", 40);
        while (intent != null && System.currentTimeMillis() < end) {
            Class<? extends Activity> activity = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            screen = Robolectric.buildActivity(activity, intent).setup();
            intent = shadowOf(screen.get()).getNextStartedActivity();
        }
        while (!screen.get().isFinishing() && System.currentTimeMillis() < end) {
            // Virtual looper time and real sleeps advance together, so app timers fire while
            // network threads get real time to answer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        if (!screen.get().isFinishing()) {
            screen.pause().stop();
        }
        // Gives background network threads half a second to finish sending before the OkHttp
        // executor is shut down.
        Thread.sleep(500);
        client.dispatcher().executorService().shutdown();
    }
}
