/*
 * Stand-in for the Google Mobile Ads SDK (not served by the registries here): only the members
 * that the app calls. It serves no ads; it records them in the log under the tag "Ads".
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    /**
     * Empty here; the real call starts the SDK.
     */
    public static void initialize(Context context, String applicationId) {
    }
}
