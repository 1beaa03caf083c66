/*
 * Stand-in for the Google Mobile Ads SDK (not served by the registries here): only the members
 * that the app calls. It serves no ads; it records them in the log under the tag "Ads".
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
