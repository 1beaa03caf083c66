/*
 * Stand-in for the Facebook Audience Network SDK (not served by the registries here): only the
 * members that the app calls. It serves no ads; it records them in the log under the tag "Ads".
 */
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    /**
     * Empty here; the real call starts the SDK.
     */
    public static void initialize(Context context) {
    }

    public static boolean isInAdsProcess(Context context) {
        return false;
    }
}
