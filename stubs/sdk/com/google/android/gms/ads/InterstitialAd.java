/*
 * Stand-in for the Google Mobile Ads SDK (not served by the registries here): only the members
 * that the app calls. It serves no ads; it records them in the log under the tag "Ads".
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd {
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Loads at once on the main thread, as a network with an ad to give would. */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            loaded = true;
            if (adListener != null) {
                adListener.onAdLoaded();
            }
        });
    }

    /** Shows the loaded ad, which the user then closes. */
    public void show() {
        // Closes at once, loaded or not; the real SDK waits for the user.
        Log.i("Ads", "AdMob interstitial " + adUnitId + " shown");
        loaded = false;
        if (adListener != null) {
            adListener.onAdClosed();
        }
    }
}
