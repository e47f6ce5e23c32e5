/*
 * Posts a promotional notification when an alarm broadcast arrives, but only on some days.
 * onReceive reads today's day of month, checks it against the day returned by Preferenc.getDate()
 * and against parity, and otherwise picks one of four fixed messages at random for a notification
 * that opens SplashActivity.
 */
package com.tortelor.randomvideochat;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.tortelor.randomvideochat.myapplication.Preferenc;

import java.util.Calendar;
import java.util.Random;

public class AlarmReceiver extends BroadcastReceiver {
    /**
     * Id passed to NotificationManager.notify; posting with an id whose notification is still
     * showing replaces that notification.
     */
    int MID = 1;

    @Override
    public void onReceive(Context context, Intent intent) {

        Loger.print(">>>>>>>....alarm received ");
        Calendar today = Calendar.getInstance();
        // Day of month, 1 to 31, taken from a Calendar in the device's default time zone.
        int currentdate = today.get(Calendar.DAY_OF_MONTH);

        Loger.print(">>>>>>>alarm....today ddate - = currentdate" + currentdate);

        // Notify only on odd days that differ from the stored date
        if (Preferenc.getDate() == currentdate) {
            Loger.print(">>>>alarm  noti ny ave...");
        } else if (currentdate % 2 == 0) {
            Loger.print(">>>>alarm  noti avyu 111...");

        } else {
            Loger.print(">>>>alarm  noti avyu ...");
            String[] list = "Someone is waiting for you!/Chat with your girlfriend's call!/Dreamgirl is LIVE!/Hi,friends I'm waiting for you".split("/");
            // nextInt(4) yields 0 to 3, one index for each message in the split list.
            int n = new Random().nextInt(list.length);

            long when = System.currentTimeMillis();

            NotificationManager mNotificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            Intent notificationIntent = new Intent(context,
                    SplashActivity.class);
            notificationIntent
                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Request code 0 with FLAG_UPDATE_CURRENT gives every alarm the same PendingIntent,
            // refreshed with this intent; FLAG_ACTIVITY_CLEAR_TOP brings an existing
            // SplashActivity to the top and closes activities above it.
            PendingIntent pendingIntent = PendingIntent.getActivity(context,
                    0, notificationIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            Uri defaultSound = RingtoneManager
                    .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Bitmap largeicon = BitmapFactory
                    .decodeResource(context.getResources(),
                            R.drawable.icons);
            Bitmap smallicon = BitmapFactory.decodeResource(context
                            .getResources(),
                    R.drawable.notiicon);
            Loger.print(">>>>alarm  noti received 2222222");

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.icons)
                    .setLargeIcon(largeicon)
                    .setContentTitle(context.getResources().getString(R.string.app_name))
                    .setContentText(list[n])
                    .setSound(defaultSound)
                    .setAutoCancel(true).setWhen(when)
                    .setContentIntent(pendingIntent)
                    .setVibrate(new long[]{500, 200, 500, 200});

            // On API 21 and up the small icon becomes notiicon, overriding the earlier
            // setSmallIcon; the large icon is set again unchanged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder.setLargeIcon(largeicon)
                        .setSmallIcon(R.drawable.notiicon);
            }
            mNotificationManager.notify(MID, builder.build());
            // The increment changes only this receiver object's field, after the id has already
            // been used.
            MID++;
        }
    }

}
