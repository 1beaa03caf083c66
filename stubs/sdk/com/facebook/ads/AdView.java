/*
 * Stand-in for the Facebook Audience Network SDK (not served by the registries here): only the
 * members that the app calls. It serves no ads; it records them in the log under the tag "Ads".
 */
package com.facebook.ads;

import android.content.Context;
import android.util.Log;
import android.view.View;

public class AdView extends View implements Ad {
    private final String placementId;
    private final AdSize adSize;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        this.adSize = adSize;
    }

    public String getPlacementId() {
        return placementId;
    }

    /**
     * Only logs; the real one fetches a banner.
     */
    @Override
    public void loadAd() {
        Log.i("Ads", "Facebook banner " + placementId + " " + adSize);
    }

    @Override
    public void destroy() {
        Log.i("Ads", "Facebook banner " + placementId + " destroyed");
    }
}
