/*
 * Keeps app-wide state in static fields that every part of the app reads through static getters.
 * attachBaseContext sets the context, a fresh AppSettings and a cache whose entries expire after
 * one minute. HomeActivity publishes its LoaderManager here, and the queued cursor and tracks are
 * held until read back.
 */
package com.ixsadex.android.audios;

import android.app.Application;
import android.app.LoaderManager;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.provider.Settings;

import com.belveto.audios.utils.cache.Cache;
import com.belveto.audios.utils.cache.ExpirableCache;
import com.belveto.audios.utils.cache.PerpetualCache;
import com.ixsadex.android.audios.database.models.Track;
import com.ixsadex.android.audios.models.AppSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Holds what the whole app shares: its context, the settings, the cache, the loader manager of the
 * home screen and the queue handed to the music service.
 */
public class AudiosApplication extends Application {

    public static Cache cache;
    public static AppSettings settings;

    private static Context appContext;
    private static LoaderManager loaderManager;
    private static Cursor queuedCursor;
    /**
     * Starts as an empty list, so getQueuedTracks returns a list before any tracks are set.
     */
    private static List<Track> queuedTracks = new ArrayList<Track>();

    /**
     * The context is set here, before any ContentProvider of the app is created.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // The fields are static, so each new Application instance replaces the values of the one
        // before.
        appContext = this;
        settings = new AppSettings();
        // Entries expire after TimeUnit.MINUTES.toMillis(1) = 60000 ms around a cache that never
        // evicts by itself.
        cache = new ExpirableCache(new PerpetualCache(), TimeUnit.MINUTES.toMillis(1));
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Reads ANDROID_ID through appContext, so it works only after attachBaseContext.
     */
    public static String getDevideId() {
        return Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getDeviceCountry() {
        return Locale.getDefault().getCountry();
    }

    public static String getAppName() {
        return appContext.getString(R.string.app_name);
    }

    public static int getDeviceSDK() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * This is the free build.
     */
    public static boolean isPaidVersion() {
        return false;
    }

    /**
     * Null until HomeActivity.onCreate sets it; a recreated HomeActivity replaces it.
     */
    public static LoaderManager getLoaderManager() {
        return loaderManager;
    }

    public static void setLoaderManager(LoaderManager manager) {
        loaderManager = manager;
    }

    public static Cursor getQueuedCursor() {
        return queuedCursor;
    }

    public static void setQueuedCursor(Cursor cursor) {
        queuedCursor = cursor;
    }

    public static List<Track> getQueuedTracks() {
        return queuedTracks;
    }

    public static void setQueuedTracks(List<Track> tracks) {
        queuedTracks = tracks;
    }
}
