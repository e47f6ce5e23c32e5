/* Stand-in for Answers (com.crashlytics.android.answers), an analytics service not rebuilt here:
   events are logged with their fields. */
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {
    private static final Answers instance = new Answers();

    public static Answers getInstance() {
        return instance;
    }

    public void logPurchase(PurchaseEvent event) {
        // Only writes the fields to logcat; the real Answers sends the event to its analytics
        // service.
        Log.i("Answers", "purchase " + event.fields);
    }
}
