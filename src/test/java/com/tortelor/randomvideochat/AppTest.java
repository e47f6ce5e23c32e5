/*
 * Robolectric checks of the app outside a live call: the launcher's side effects, mic and speaker
 * toggles that persist across openings, the report dialog, ad display, the daily reminder, the
 * rate-us flow and purchase logging. Most assertions read Robolectric shadows, such as started
 * intents, scheduled alarms, dialogs, toasts and notifications, or the log lines captured under
 * the tags AdMob, FacebookAds and Answers. Appdata fields are static and keep their values from
 * one test to the next, so tests that depend on removeads or interstitial set them first.
 */
package com.tortelor.randomvideochat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.os.Looper;
import android.view.View;

import com.tortelor.randomvideochat.myapplication.Preferenc;
import com.tortelor.randomvideochat.myapplication.util.IabException;

import com.google.android.gms.ads.InterstitialAd;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    @Test
    public void startOpensMainScheduleTheReminderAndStoresToday() {
        // setup runs onCreate to completion, so every side effect of the launch can be read
        // afterwards from the shadows and from Preferenc.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertSame(RuntimeEnvironment.getApplication(), Preferenc.getInstance());
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        // The alarm is identified by the component of the intent saved inside its PendingIntent,
        // not by its timing.
        assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_MONTH), Preferenc.getDate());
    }

    /**
     * Robolectric records the resource id a drawable was created from, which lets icons be
     * compared by their R.mipmap id.
     */
    private static int shownIcon(View button) {
        return shadowOf(button.getBackground()).getCreatedFromResId();
    }

    /**
     * Robolectric clears SharedPreferences between tests, so the first opening always shows the
     * default mic-off and earpiece icons.
     */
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

        // A second activity in the same test reads the values the first one stored, which is how
        // persistence across openings is observed; one more mic click then flips the icon back and
        // stores false.
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(R.mipmap.ic_mic, shownIcon(next.btn_mic));
        assertEquals(R.mipmap.ic_speaker, shownIcon(next.btn_speaker));
        next.btn_mic.performClick();
        assertEquals(R.mipmap.ic_mic_off, shownIcon(next.btn_mic));
        assertFalse(Preferenc.getSoundAudio());
    }

    /**
     * Only the neutral button sends mail; the negative one must start nothing.
     */
    @Test
    public void reportAsksThenMailsTheAdminOnYesOnly() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.btn_report.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Dialog button handling is posted to the main looper, so it is idled before the started
        // activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(main).getNextStartedActivity());

        main.btn_report.performClick();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The mail intent sits inside the chooser's EXTRA_INTENT, and its data's scheme-specific
        // part is the admin address.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(main.getString(R.string.adminmain), mail.getData().getSchemeSpecificPart());
        assertEquals(main.getString(R.string.emailsubject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(main.getString(R.string.emailbody), mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void billingExceptionCarriesItsResult() {
        // Both the exception's own message and its IabResult's message must carry the text
        // unchanged.
        IabException e = new IabException(7, "Item already owned", new RuntimeException());
        assertEquals("Item already owned", e.getMessage());
        assertEquals("Item already owned", e.getResult().getMessage());
    }

    /**
     * Collects, in order, the message of each log line captured under tag; Robolectric clears
     * captured logs between tests, so counts start at zero in every test.
     */
    private static List<String> shown(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void interstitialsShowPreloadedOrLoadThenShowAndNoneWhenRemoved() {
        // Ads must be enabled before SplashActivity initialises the SDKs, and the idle lets the
        // preloaded interstitial finish loading.
        Appdata.removeads = false;
        Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        String adUnit = screen.getString(R.string.inter_ad);

        // Keeping the preloaded reference shows that showing it makes Appdata create and load a
        // different interstitial.
        InterstitialAd preloaded = Appdata.interstitial;
        Appdata.ShowAdmobLoadedAd(screen);
        assertEquals(Arrays.asList("showing interstitial " + adUnit), shown("AdMob"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(preloaded, Appdata.interstitial);
        assertTrue(Appdata.interstitial.isLoaded());

        Appdata.ShowFaceboookLoadedAd(screen);
        assertEquals(Arrays.asList("showing interstitial " + screen.getString(R.string.facebook_app_id)), shown("FacebookAds"));

        // With no interstitial, the Facebook call logs nothing more and falls back to AdMob: a
        // toast and a progress dialog appear, and the ad shows about a second later; e.g. the
        // AdMob count is 1 while the dialog shows and 2 after idleFor(1 s).
        Appdata.interstitial = null;
        Appdata.ShowFaceboookLoadedAd(screen);
        assertEquals(1, shown("FacebookAds").size());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Loading ads...", ShadowToast.getTextOfLatestToast());
        Dialog loader = ShadowDialog.getLatestDialog();
        assertTrue(loader instanceof ProgressDialog && loader.isShowing());
        assertEquals(1, shown("AdMob").size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(loader.isShowing());
        assertEquals(2, shown("AdMob").size());

        // With removeads true neither method shows anything, even after two seconds of looper
        // time, so both counts stay as they were.
        Appdata.removeads = true;
        int before = shown("AdMob").size();
        Appdata.ShowAdmobLoadedAd(screen);
        Appdata.ShowFaceboookLoadedAd(screen);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(before, shown("AdMob").size());
        assertEquals(1, shown("FacebookAds").size());
    }

    /** Makes today, for Calendar, an odd or an even day of month by moving the default time zone. */
    private static void makeToday(boolean odd) {
        // Whole-hour zones from GMT-12 to GMT+14 span 26 hours, so at any instant they cover at
        // least two dates, normally of different parity; the chosen zone changes the default used
        // by later Calendar.getInstance calls.
        for (int offset = -12; offset <= 14; offset++) {
            TimeZone zone = TimeZone.getTimeZone("GMT" + (offset < 0 ? "" : "+") + offset);
            if (Calendar.getInstance(zone).get(Calendar.DAY_OF_MONTH) % 2 == (odd ? 1 : 0)) {
                TimeZone.setDefault(zone);
                return;
            }
        }
        fail("no time zone has an " + (odd ? "odd" : "even") + " day now");
    }

    @Test
    public void reminderNotifiesOnOddDaysOtherThanTheStoredOne() {
        // The default zone is process-wide, so the original is restored in finally for the tests
        // that follow.
        TimeZone original = TimeZone.getDefault();
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            // The receiver notifies only when today is odd and differs from the stored day: the
            // same odd day gives nothing, and a stored 0 gives one notification.
            makeToday(true);
            Preferenc.setdate(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
            new AlarmReceiver().onReceive(app, new Intent());
            assertEquals(0, shadowOf(notifications).size());

            Preferenc.setdate(0);
            new AlarmReceiver().onReceive(app, new Intent());
            assertEquals(1, shadowOf(notifications).size());
            Notification notification = shadowOf(notifications).getAllNotifications().get(0);
            assertEquals(app.getString(R.string.app_name), shadowOf(notification).getContentTitle());
            assertTrue(Arrays.asList("Someone is waiting for you!", "Chat with your girlfriend's call!",
                    "Dreamgirl is LIVE!", "Hi,friends I'm waiting for you").contains(shadowOf(notification).getContentText().toString()));
            assertEquals(SplashActivity.class.getName(),
                    shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

            // Clearing the notifications lets the even-day check start from zero, and it must stay
            // at zero even with the stored 0.
            notifications.cancelAll();
            makeToday(false);
            new AlarmReceiver().onReceive(app, new Intent());
            assertEquals(0, shadowOf(notifications).size());
        } finally {
            TimeZone.setDefault(original);
        }
    }

    @Test
    public void rateUsOpensTheStoreOrItsWebPageAndAsksFirstWhenNotAtOnce() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        String market = "market://details?id=com.tortelor.randomvideochat";
        String web = "https://play.google.com/store/apps/details?id=com.tortelor.randomvideochat";
        // checkActivities(true) makes startActivity fail for an intent that nothing resolves, so
        // registering a browser only for the web URL steers the first call to the web page.
        shadowOf(screen.getApplication()).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(screen.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);

        // With true the page opens at once, without a dialog, and the check flag is set.
        Appdata.showrateUsdialog(screen, true);
        assertTrue(Preferenc.getcheck());
        assertEquals(web, shadowOf(screen).getNextStartedActivity().getDataString());

        // Once the market URL resolves as well it is the one opened, so the store is preferred
        // over the web page.
        shadowOf(screen.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(market)), browser);
        Preferenc.setcheck(false);
        Appdata.showrateUsdialog(screen, false);
        assertNull(shadowOf(screen).getNextStartedActivity());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Preferenc.getcheck());
        assertEquals(market, shadowOf(screen).getNextStartedActivity().getDataString());

        // Declining with ads enabled and no preloaded interstitial opens nothing; instead one
        // AdMob ad shows once the one-second load has passed.
        Appdata.removeads = false;
        Appdata.interstitial = null;
        Appdata.showrateUsdialog(screen, false);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals(1, shown("AdMob").size());
    }

    @Test
    public void purchaseIsLoggedToAnswersInUsd() {
        // Only the price comes from the caller; the currency, item name, type and id in the logged
        // event are fixed.
        Appdata.purchasaFabric(RuntimeEnvironment.getApplication(), 0.99);
        assertEquals(Arrays.asList("purchase {itemPrice=0.99, currency=USD, itemName=Answers Shirt, itemType=Apparel, itemId=sku-350, success=true}"),
                shown("Answers"));
    }
}
