package com.tortelor.randomvideochat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.os.Looper;
import android.view.View;

import com.tortelor.randomvideochat.myapplication.Preferenc;
import com.tortelor.randomvideochat.myapplication.util.IabException;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    @Test
    public void startOpensMainScheduleTheReminderAndStoresToday() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_MONTH), Preferenc.getDate());
    }

    private static int shownIcon(View button) {
        return shadowOf(button.getBackground()).getCreatedFromResId();
    }

    @Test
    public void micAndSpeakerToggleSwapIconsAndComeBackOnTheNextOpening() {
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(R.mipmap.ic_mic_off, shownIcon(first.btn_mic));
        assertEquals(R.mipmap.ic_earpiece, shownIcon(first.btn_speaker));
        first.btn_mic.performClick();
        first.btn_speaker.performClick();
        assertEquals(R.mipmap.ic_mic, shownIcon(first.btn_mic));
        assertEquals(R.mipmap.ic_speaker, shownIcon(first.btn_speaker));
        assertTrue(first.audioManager.isSpeakerphoneOn());

        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(R.mipmap.ic_mic, shownIcon(next.btn_mic));
        assertEquals(R.mipmap.ic_speaker, shownIcon(next.btn_speaker));
        next.btn_mic.performClick();
        assertEquals(R.mipmap.ic_mic_off, shownIcon(next.btn_mic));
        assertFalse(Preferenc.getSoundAudio());
    }

    @Test
    public void reportAsksThenMailsTheAdminOnYesOnly() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.btn_report.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(main).getNextStartedActivity());

        main.btn_report.performClick();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(main.getString(R.string.adminmain), mail.getData().getSchemeSpecificPart());
        assertEquals(main.getString(R.string.emailsubject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(main.getString(R.string.emailbody), mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void billingExceptionCarriesItsResult() {
        IabException e = new IabException(7, "Item already owned", new RuntimeException());
        assertEquals("Item already owned", e.getMessage());
        assertEquals("Item already owned", e.getResult().getMessage());
    }
}
