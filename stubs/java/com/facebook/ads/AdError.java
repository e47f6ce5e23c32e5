/* Stand-in for the Facebook Audience Network SDK (com.facebook.ads), an ad service not rebuilt
   here: loading completes on the main thread, show() logs the placement and the ad is dismissed at
   once. */
package com.facebook.ads;

public class AdError {
}
