/*
 * Stand-in for the Google Mobile Ads SDK (not served by the registries here): only the members
 * that the app calls. It serves no ads; it records them in the log under the tag "Ads".
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;
import android.view.View;

public class AdView extends View {
    private String adUnitId;
    private AdSize adSize;

    public AdView(Context context) {
        super(context);
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    /**
     * Only logs; the real AdView fetches and shows a banner.
     */
    public void loadAd(AdRequest request) {
        Log.i("Ads", "AdMob banner " + adUnitId + " " + adSize);
    }

    public void destroy() {
        Log.i("Ads", "AdMob banner " + adUnitId + " destroyed");
    }
}
