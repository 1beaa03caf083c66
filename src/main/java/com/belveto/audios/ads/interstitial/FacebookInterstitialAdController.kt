/*
 * Wraps a Facebook interstitial for the shared controller. createAd builds it for the resolved
 * placement id, registers a listener and starts loading, and displayAd shows it only once an ad is
 * loaded. The listener mostly logs, and only a dismissal requests the next ad.
 */
package com.belveto.audios.ads.interstitial

import android.util.Log

import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import com.ixsadex.android.audios.AudiosApplication

class FacebookInterstitialAdController:InterstitialAdController() {

    private var adView: InterstitialAd? = null
    /**
     * Log tag shared by every listener message below.
     */
    private val TAG = "FB"

    override fun displayAd() {
        if (adView != null && adView!!.isAdLoaded) {
            adView?.show()
        }
    }

    override fun defaultAdId(): String = "YOUR_PLACEMENT_ID"

    /**
     * Destroys the ad but keeps the reference.
     */
    override fun destroyAd() {
        adView?.destroy()
    }

    override fun createAd(adId: String) {
        adView = InterstitialAd(AudiosApplication.getAppContext(), adId)
        adView?.setAdListener(object : InterstitialAdListener {
            override fun onInterstitialDisplayed(ad: Ad) {
                // Interstitial ad displayed callback
                Log.e(TAG, "Interstitial ad displayed.")
            }

            override fun onInterstitialDismissed(ad: Ad) {
                // Interstitial dismissed callback
                Log.e(TAG, "Interstitial ad dismissed.")
                // Loading again after a dismissal gets an ad ready for the next displayAd call.
                adView?.loadAd()
            }

            // Unlike the dismissal path, an error only logs, so after a failed load no further ad
            // is requested until createAd runs again.
            override fun onError(ad: Ad, adError: AdError) {
                // Ad error callback
                Log.e(TAG, "Interstitial ad failed to load: " + adError.errorMessage)
            }

            override fun onAdLoaded(ad: Ad) {
                // Interstitial ad is loaded and ready to be displayed
                Log.d(TAG, "Interstitial ad is loaded and ready to be displayed!")
            }

            override fun onAdClicked(ad: Ad) {
                // Ad clicked callback
                Log.d(TAG, "Interstitial ad clicked!")
            }

            override fun onLoggingImpression(ad: Ad) {
                // Ad impression logged callback
                Log.d(TAG, "Interstitial ad impression logged!")
            }
        })
        adView?.loadAd()
    }
}
