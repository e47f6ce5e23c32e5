/*
 * On creation, this Application subclass starts Crashlytics through Fabric, opens a private
 * SharedPreferences store, keeps the store and one editor in static fields, records itself as the
 * instance, and rebuilds the temporary merged-audio path from the app name resource. Static getter
 * and setter pairs then read and write single flags, counters, a timestamp and folder paths in
 * that store, each under a fixed key. Every static accessor and getInstance depends on onCreate
 * having run first, because that is the only place the shared fields are assigned.
 */
package com.tortelor.randomvideochat.myapplication;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.crashlytics.android.Crashlytics;
import com.tortelor.randomvideochat.R;

import io.fabric.sdk.android.Fabric;

import java.io.File;

public class Preferenc extends Application {
    public static final String TAG = "Preferenc";

    static SharedPreferences.Editor editor;
    static SharedPreferences sharedpreferences;
    final String MY_PREFS_NAME = "songcutter";
    static final String datee = "today";
    static final String removeads = "removeads";
    static final String removeadslifeTime = "removeadslifeTime";
    static final String removeads1day = "removeads1day";
    /**
     * The 7-day accessors further down read and write under this key value, so changing it points
     * them at a different stored entry.
     */
    static final String removeads2day = "removeads2day";
    static final String saveDateInmili = "saveDateInmili";
    private static Preferenc mInstance;

    static final String location = "location";
    static final String locationAudio = "locationAudio";
    /**
     * Until onCreate runs, this holds the path under a fixed folder name; onCreate replaces it
     * with one built from the app_name string resource.
     */
    public static String TEMP_AUDIO_MERGED_PATH = Environment.getExternalStorageDirectory()
            + File.separator + "Best Mp3 Cutter & Merger/MyCreation/MergedSong" + "/temp";

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());
        // The store is opened in private mode under the MY_PREFS_NAME file name, so every key
        // below lives in that one file.
        sharedpreferences = getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
        // All setters share this single editor and commit right after each put, so each call is
        // written synchronously; the boolean that commit returns is ignored.
        editor = sharedpreferences.edit();
        mInstance = this;
        String folderName = getResources().getString(R.string.app_name);
        TEMP_AUDIO_MERGED_PATH = Environment.getExternalStorageDirectory()
                + File.separator + folderName + "/MyCreation/MergedSong" + "/temp";
    }

    /**
     * This returns whatever onCreate stored, which is null before the application has been
     * created.
     */
    public static synchronized Preferenc getInstance() {
        return mInstance;
    }

    public static void setAppALaunchCount(int count) {
        // The launch count uses the key "count" and is separate from the ApplicationOpen counter
        // below.
        editor.putInt("count", count).commit();
    }

    public static int getAppALaunchCount() {
        return sharedpreferences.getInt("count", 0);
    }

    public static void setdate(int date) {
        editor.putInt(datee, date).commit();
    }

    public static int getDate() {
        return sharedpreferences.getInt(datee, 0);
    }

    public static void setcheck(boolean check) {
        editor.putBoolean("check", check).commit();
    }

    public static boolean getcheck() {
        return sharedpreferences.getBoolean("check", false);
    }

    public static void setcheckaudio(boolean check) {
        // The audio check flag is kept under "check1", apart from the "check" flag above.
        editor.putBoolean("check1", check).commit();
    }

    public static boolean getcheckaudio() {
        return sharedpreferences.getBoolean("check1", false);
    }

    public static void setremovead(boolean Count) {
        editor.putBoolean(removeads, Count).commit();
    }

    public static boolean getremovead() {
        boolean count = sharedpreferences.getBoolean(removeads, false);
        return count;
    }

    public static void setremoveadlifeTime(boolean Count) {
        editor.putBoolean(removeadslifeTime, Count).commit();
    }

    public static boolean getremoveadlifeTime() {
        boolean count = sharedpreferences.getBoolean(removeadslifeTime, false);
        return count;
    }

    public static void setremovead1day(boolean Count) {
        editor.putBoolean(removeads1day, Count).commit();
    }

    public static boolean getremovead1day() {
        boolean count = sharedpreferences.getBoolean(removeads1day, false);
        return count;
    }

    /**
     * The value is stored under the removeads2day key, and getremovead7day reads the same entry.
     */
    public static void setremovead7day(boolean Count) {
        editor.putBoolean(removeads2day, Count).commit();
    }

    public static boolean getremovead7day() {
        boolean count = sharedpreferences.getBoolean(removeads2day, false);
        return count;
    }

    public static void setInMilli(long Count) {
        editor.putLong(saveDateInmili, Count).commit();
    }

    /**
     * This returns 0 when no timestamp has been saved yet.
     */
    public static long getInMilli() {
        long count = sharedpreferences.getLong(saveDateInmili, 0);
        return count;
    }

    /**
     * The overload that takes a boolean writes the rated flag, and the no-argument isRated below
     * reads it back.
     */
    public static void isRated(boolean isRated) {
        editor.putBoolean("isRated", isRated).commit();
    }

    public static boolean isRated() {
        return sharedpreferences.getBoolean("isRated", false);
    }


    public static void setFileLocation(String path) {
        editor.putString(location, path).commit();
    }

    public static String getFileLocation() {
        // When nothing has been saved, the default is built on every call from the external
        // storage root plus a trailing slash; for example, a root of /storage/emulated/0 gives
        // /storage/emulated/0/.
        return sharedpreferences.getString(location, Environment.getExternalStorageDirectory().getPath() + "/");
    }

    public static void setFileLocationAudio(String path) {
        editor.putString(locationAudio, path).commit();
    }

    public static String getFileLocationAudio() {
        // Unlike the other location getter, this default is a fixed string and does not come from
        // the external storage directory.
        return sharedpreferences.getString(locationAudio, "/sdcard/media/audio");
    }


    public static void setSoundAudio(boolean soundAudio) {
        editor.putBoolean("SoundAudio", soundAudio).commit();
    }

    public static boolean getSoundAudio() {
        return sharedpreferences.getBoolean("SoundAudio", false);
    }

    public static void setVideoSound(boolean videoSound) {
        editor.putBoolean("VideoSound", videoSound).commit();
    }

    public static boolean getVideoSound() {
        return sharedpreferences.getBoolean("VideoSound", false);
    }


    public static void setApplicationOpen(int applicationOpen) {
        editor.putInt("ApplicationOpen", applicationOpen).commit();
    }

    public static int getApplicationOpen() {
        return sharedpreferences.getInt("ApplicationOpen", 0);
    }

}
