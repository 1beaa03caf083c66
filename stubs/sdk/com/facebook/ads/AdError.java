/*
 * Stand-in for the Facebook Audience Network SDK (not served by the registries here): only the
 * members that the app calls. It serves no ads; it records them in the log under the tag "Ads".
 */
package com.facebook.ads;

public class AdError {
    private final String errorMessage;

    public AdError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
