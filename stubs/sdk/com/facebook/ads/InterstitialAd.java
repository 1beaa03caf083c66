/*
 * Stand-in for the Facebook Audience Network SDK (not served by the registries here): only the
 * members that the app calls. It serves no ads; it records them in the log under the tag "Ads".
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd implements Ad {
    private final String placementId;
    private InterstitialAdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    /** Loads at once on the main thread, as a network with an ad to give would. */
    @Override
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            loaded = true;
            if (listener != null) {
                listener.onAdLoaded(this);
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    /** Shows the loaded ad, which the user then dismisses. */
    public boolean show() {
        // Both callbacks fire at once; in the real SDK dismissal waits for the user.
        Log.i("Ads", "Facebook interstitial " + placementId + " shown");
        loaded = false;
        if (listener != null) {
            listener.onInterstitialDisplayed(this);
            listener.onInterstitialDismissed(this);
        }
        return true;
    }

    @Override
    public void destroy() {
        loaded = false;
    }
}
