/* Stand-in for the AdMob SDK (com.google.android.gms.ads), an ad service not rebuilt here: loading
   completes on the main thread, show() logs the ad unit and the ad closes at once. */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
