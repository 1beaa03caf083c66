/*
 * Stand-in for the Facebook Audience Network SDK (not served by the registries here): only the
 * members that the app calls. It serves no ads; it records them in the log under the tag "Ads".
 */
package com.facebook.ads;

public interface Ad {
    void loadAd();

    void destroy();
}
