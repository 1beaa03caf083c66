/*
 * Wraps a Google Mobile Ads interstitial for the shared controller. createAd builds it for the
 * resolved ad unit id and starts loading, a listener keeps a fresh ad requested, and displayAd
 * shows it only once an ad is loaded.
 */
package com.belveto.audios.ads.interstitial

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.ixsadex.android.audios.AudiosApplication

class AdMobInterstitialAdController: InterstitialAdController() {

    private var adView: InterstitialAd? = null

    override fun displayAd() {
        if(adView != null && adView!!.isLoaded){
            adView?.show()
        }
    }

    override fun defaultAdId(): String = "ca-app-pub-3940256099942544/1033173712"


    override fun destroyAd() {
        adView = null
    }

    override fun createAd(adId: String) {
        MobileAds.initialize(AudiosApplication.getAppContext(), "ca-app-pub-0000000000000000~0000000000")
        adView = InterstitialAd(AudiosApplication.getAppContext())
        adView?.adUnitId = adId
        // Reloading after a close or a failed load keeps an ad queued for the next displayAd call,
        // and a failed load is retried at once with no delay.
        adView?.adListener = object: AdListener() {

            override fun onAdClosed() {
                requestNewInterstitial()
            }

            override fun onAdFailedToLoad(errorCode: Int) {
                requestNewInterstitial()
            }
        }


        requestNewInterstitial()
    }

    private fun requestNewInterstitial() {
        adView?.loadAd(AdRequest.Builder().build())
    }

}
