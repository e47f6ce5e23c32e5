/*
 * Static helpers over one shared SharedPreferences file. The constructor only assigns the static
 * field, so the most recently constructed Context wins, and an absent key reads as false.
 */
package com.tortelor.randomvideochat;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the call screen's first values (mic, speaker) in SharedPreferences; the constructor must
 * run before GetFirstValue or SaveFirstValue.
 */
public class Utiles {
    static SharedPreferences sharedpreferences;

    public Utiles(Context context) {
        sharedpreferences = context.getSharedPreferences("Utiles", Context.MODE_PRIVATE);
    }

    public static boolean GetFirstValue(String key) {
        return sharedpreferences.getBoolean(key, false);
    }

    public static void SaveFirstValue(String key, boolean value) {
        // commit writes synchronously, so a value saved here is on disk before the call returns.
        sharedpreferences.edit().putBoolean(key, value).commit();
    }

    public static boolean isInternetOn(Context context) {
        return Appdata.isNetworkAvailable(context);
    }
}
