/* Stand-in for the Facebook Audience Network SDK (com.facebook.ads), an ad service not rebuilt
   here: loading completes on the main thread, show() logs the placement and the ad is dismissed at
   once. */
package com.facebook.ads;

public interface InterstitialAdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);

    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
