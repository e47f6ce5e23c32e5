/* Stand-in for the Facebook Audience Network SDK (com.facebook.ads), an ad service not rebuilt
   here: loading completes on the main thread, show() logs the placement and the ad is dismissed at
   once. */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd implements Ad {
    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private final String placementId;
    private InterstitialAdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        // This always succeeds on the next main-loop turn and never calls onError, whereas the
        // real SDK loads over the network and can fail.
        mainThread.post(() -> {
            loaded = true;
            if (adListener != null) {
                adListener.onAdLoaded(this);
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean show() {
        if (!loaded) {
            return false;
        }
        loaded = false;
        Log.i("FacebookAds", "showing interstitial " + placementId);
        if (adListener != null) {
            adListener.onInterstitialDisplayed(this);
            mainThread.post(() -> adListener.onInterstitialDismissed(this));
        }
        return true;
    }
}
