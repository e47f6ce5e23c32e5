/*
 * Runs once per launch and never shows a screen of its own. It initialises both ad SDKs, arms a
 * repeating daily alarm that delivers to AlarmReceiver, and records today's day of month for that
 * receiver to compare against. It then hands over to MainActivity and finishes.
 */
package com.tortelor.randomvideochat;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.tortelor.randomvideochat.myapplication.Preferenc;

import java.util.Calendar;

/**
 * Launcher: loads the ads, schedules the daily reminder, stores today's date and opens the call
 * screen.
 */
public class SplashActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Appdata.initAdMob(getApplicationContext());
        Appdata.initFacebook(getApplicationContext());
        // Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent on every launch,
        // so setRepeating replaces the earlier alarm instead of adding one; the first alarm fires
        // a day from now.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(this, 0,
                new Intent(this, AlarmReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
        ((AlarmManager) getSystemService(ALARM_SERVICE)).setRepeating(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + AlarmManager.INTERVAL_DAY, AlarmManager.INTERVAL_DAY, alarmIntent);
        Preferenc.setdate(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
