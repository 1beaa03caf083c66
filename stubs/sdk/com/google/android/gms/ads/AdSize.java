/*
 * Stand-in for the Google Mobile Ads SDK (not served by the registries here): only the members
 * that the app calls. It serves no ads; it records them in the log under the tag "Ads".
 */
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize SMART_BANNER = new AdSize("SMART_BANNER");

    private final String name;

    private AdSize(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
