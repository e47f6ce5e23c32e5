/*
 * Holds app-wide static state and helpers for interstitial ads, a rate-the-app prompt and purchase
 * logging. initAdMob preloads an interstitial into the shared interstitial field and keeps
 * refilling it; ShowAdmobLoadedAd and ShowFaceboookLoadedAd show a preloaded ad when one is ready
 * and otherwise fall back to loadDirectAndShowAdmob, which loads a one-off AdMob ad and shows it
 * behind a short progress dialog. The removeads flag stops every show path before anything is
 * shown or loaded. The rate prompt either opens the store page or, on "Remind me later", triggers
 * an ad.
 */
package com.tortelor.randomvideochat;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.PurchaseEvent;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.tortelor.randomvideochat.myapplication.Preferenc;

import java.math.BigDecimal;
import java.util.Currency;

public class Appdata {

    public static int screenwidth;
    public static int screenHeight;
    /**
     * When true, ShowAdmobLoadedAd, ShowFaceboookLoadedAd and loadDirectAndShowAdmob return
     * without showing or loading an ad.
     */
    public static boolean removeads = false;
    public static String default_file_location = "/storage/emulated/0/";
    public static final String APP_FOLDER = "PhotoEditorPro007";
    public static int imageLockCoount = 18;
    public static int RateDialogVariable = 0;

    public static final String ANSWER = "answer";
    public static final String LOCKED = "locked";
    public static final String UNLOCKED = "unlocked";
    public static final String ALL_APPS = "all_apps";
    public static final String APP_LOCK = "app_lock";


    public static final String MAIN_SCREEN = "main_screen";
    public static final String SPLASH_SCREEN = "splash_screen";
    public static final String PASSWORD_CHECK_SCREEN = "password_check_screen";
    public static final String FIRST_TIME_PASSWORD_SET_SCREEN = "first_time_password_set_screen";
    public static final String PASSWORD_RECOVER_SET_SCREEN = "password_recover_set_screen";
    public static final String PASSWORD_RECOVERY_SCREEN = "password_recovery_screen";

    public static final String NEW_APP_INSTALL_DIALOG_BOX = "new_app_install_dialog_box";
    public static final String MyPREFERENCES = "MyPreferences";
    public static final String IS_PASSWORD_SET = "is_password_set";

    public static final String PASSWORD = "password"; // Password
    public static final String QUESTION_NUMBER = "question_number"; // Password recovery question
    public static final String IS_RATED = "is_rated";       // Is App Rated In Play Store before


    public static final String NUM_OF_TIMES_APP_OPENED = "num_of_times_app_opened";
    public static final String SELECTED_PHOTO = "SELECTED_PHOTO";


    public static int adcounter = 0;
    /**
     * Set by initAdMob; while it is null or not loaded, show calls request a one-off ad instead.
     */
    public static InterstitialAd interstitial;
    public static com.facebook.ads.InterstitialAd interstitialFBAd;
    public static Appdata instance;
    /**
     * Shared by showLoader and dismissLoader; only the most recently created progress dialog is
     * held.
     */
    public static ProgressDialog dialog;
    public static int isShowAd = 0, isadshow;

    /**
     * Creates the instance on the first call and returns the same object on later calls.
     */
    public static Appdata getInstance() {
        if (instance == null) {
            instance = new Appdata();
        }
        return instance;
    }


    public static Bitmap commonbitmap;
    public static String default_file_location_audio = "/sdcard/media/audio";


    public static void initAdMob(final Context context) {
        // The test device id is added to each request so that device is served test ads.
        String strTestDeviceID = context.getResources().getString(R.string.testDeviceID);


        interstitial = new InterstitialAd(context);
        interstitial.setAdUnitId(context.getResources().getString(R.string.inter_ad));
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(strTestDeviceID).build();
        interstitial.loadAd(adRequest);

        // Reload a fresh interstitial after a failure or once the current one is closed
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // Each call builds a new InterstitialAd and replaces the static field, so a failed
                // load leads straight into another request.
                initAdMob(context);
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // An interstitial is shown only once, so closing it starts a fresh preload for the
                // next ShowAdmobLoadedAd call.
                initAdMob(context);
            }
        });


    }

    public static void ShowAdmobLoadedAd(final Context context) {

        if (removeads) {
            Loger.print("===========ads will not show===========");
        } else {

            Loger.print("ads will show");

            // Null means initAdMob never ran; not loaded covers a pending or failed request; both
            // cases fall back to a one-off load.
            if (interstitial != null) {
                if (interstitial.isLoaded()) {
                    interstitial.show();
                } else {
                    loadDirectAndShowAdmob(context);
                }
            } else {
                loadDirectAndShowAdmob(context);
            }

        }
    }


    private static void loadDirectAndShowAdmob(final Context context) {

        // Checked again here because ShowFaceboookLoadedAd also calls this method.
        if (removeads)
            return;

        // A ready shared ad is used in place of a new request, which matters when reached from the
        // Facebook path.
        if (interstitial != null && interstitial.isLoaded()) {
            interstitial.show();
            return;
        }


        // Local ad object kept apart from the shared field so the initAdMob preload cycle is not
        // disturbed; it is shown only if and when its own load succeeds, which may be some time
        // after this call.
        final InterstitialAd interstitialLive = new InterstitialAd(context);
        interstitialLive.setAdUnitId(context.getResources().getString(R.string.inter_ad));
        String strTestDeviceID = context.getResources().getString(R.string.testDeviceID);
        AdRequest cadRequest = new AdRequest.Builder().addTestDevice(strTestDeviceID).build();
        interstitialLive.loadAd(cadRequest);

        interstitialLive.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                // On load: a toast, then a progress dialog (only with a connection), then after
                // 1000 ms the dialog is dismissed and the ad shown.
                Toast.makeText(context, "Loading ads...", Toast.LENGTH_SHORT).show();
                super.onAdLoaded();
                showLoader(context);

                // The Handler is bound to the looper of the thread running this callback and runs
                // the Runnable on that thread.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoader(context);
                        interstitialLive.show();
                    }
                }, 1000);
            }

        });


    }

    /**
     * False when the connectivity service is unavailable, when there is no active network, or when
     * it is not connected.
     */
    static boolean isNetworkAvailable(Context ct) {
        ConnectivityManager connectivityManager = (ConnectivityManager) ct.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = null;
        if (connectivityManager != null) {
            activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        }
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    private static void showLoader(Context context) {
        try {

            // Without a connection no dialog is created, and dismissLoader then sees the previous
            // dialog or null.
            if (isNetworkAvailable(context)) {
                try {
                    dialog = ProgressDialog.show(context, "", "Showing ads...",
                            true);
                    // Cancelable so the user can back out of the dialog before the ad appears.
                    dialog.setCancelable(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void dismissLoader(Context context) {
        try {

                try {
                    // The null and isShowing checks keep dismiss from running on a dialog never
                    // created or already cancelled by the user.
                    if (dialog != null && dialog.isShowing())
                        dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    // ********************************** Facebook ads

    public static void initFacebook(final Context context) {

        // The facebook_app_id resource is used as the placement id; loading starts at once so the
        // ad may be ready when ShowFaceboookLoadedAd runs.
        interstitialFBAd = new com.facebook.ads.InterstitialAd(context, context.getResources().getString(R.string.facebook_app_id));
        interstitialFBAd.loadAd();
        // Only errors are reported, to standard output; no callback here starts a new load, so
        // another ad needs another initFacebook call.
        interstitialFBAd.setAdListener(new InterstitialAdListener() {

            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                System.out.println("FFFFFFFFFFFFFFFFacerbookadds onError" + adError);
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });

    }

    public static void ShowFaceboookLoadedAd(final Context context) {

        if (removeads) {
        } else {

            if (interstitialFBAd != null) {
                // A missing or not yet loaded Facebook ad makes this fall back to an AdMob ad
                // rather than wait.
                if (interstitialFBAd.isAdLoaded()) {
                    System.out.println("FFFFFFFFFFFFFFFFacerbookadds load");

                    interstitialFBAd.show();
                } else {
                    System.out.println("FFFFFFFFFFFFFFFFacerbookadds load111");
                    loadDirectAndShowAdmob(context);

                }
            } else {
                loadDirectAndShowAdmob(context);
                System.out.println("FFFFFFFFFFFFFFFFacerbookadds load222");


            }

        }


    }


    /**
     * When openStoreNow is true the store opens straight away. Otherwise the user is asked first
     * with a dialog.
     */
    public static void showrateUsdialog(final Context context, boolean openStoreNow) {
        {


            if (openStoreNow) {
                // Preferenc.setcheck(true) is recorded before the store opens, in both this path
                // and the dialog's positive button.
                Preferenc.setcheck(true);

                final String appPackageName = context.getPackageName();
                try {
                    context.startActivity(new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + appPackageName)));
                } catch (android.content.ActivityNotFoundException anfe) {
                    anfe.printStackTrace();
                    context.startActivity(new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id="
                                    + appPackageName)));
                }
            } else {

                AlertDialog.Builder builder = new AlertDialog.Builder(context);

                // Back or an outside touch dismisses the dialog without running either button, so
                // neither an ad nor the store follows.
                builder.setCancelable(true);

                // Message...
                builder.setTitle("Enjoy this Application?");
                builder.setMessage("Give us some stars!!!");

                builder.setPositiveButton("OK,Lets go", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Preferenc.setcheck(true);
                        final String appPackageName = context.getPackageName();
                        try {
                            context.startActivity(new Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + appPackageName)));
                        } catch (android.content.ActivityNotFoundException anfe) {
                            anfe.printStackTrace();
                            context.startActivity(new Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id="
                                            + appPackageName)));
                        }


                    }
                });

                builder.setNegativeButton("Remind me later", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining shows an interstitial, unless removeads is set, before the
                        // dialog closes.
                        Appdata.ShowAdmobLoadedAd(context);
                        dialog.cancel();
                    }
                });

                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }


        }
    }

    /**
     * Logs a successful purchase with value as the price in US dollars and a fixed item name, type
     * and id whatever the caller. BigDecimal.valueOf goes through Double.toString, so 0.99 is
     * logged as 0.99 rather than the long binary expansion new BigDecimal(0.99) would give.
     */
    public static void purchasaFabric(Context context, double value) {
        Answers.getInstance().logPurchase(new PurchaseEvent()
                .putItemPrice(BigDecimal.valueOf(value))
                .putCurrency(Currency.getInstance("USD"))
                .putItemName("Answers Shirt")
                .putItemType("Apparel")
                .putItemId("sku-350")
                .putSuccess(true));
    }
}
