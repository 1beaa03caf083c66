/*
 * Shows a Google Mobile Ads banner in the base class's container. After the base class resolves an
 * ad unit id, createAd initializes the SDK, attaches a smart-size banner and requests an ad, and
 * destroyAd releases it.
 */
package com.belveto.audios.ads.banner

import android.view.ViewGroup

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.ixsadex.android.audios.AudiosApplication

class AdMobBannerAdController(view: ViewGroup): BannerAdController(view) {

    private var adView: AdView? = null

    override fun defaultAdId(): String = "ca-app-pub-3940256099942544/6300978111"

    override fun createAd(adId: String) {

        MobileAds.initialize(AudiosApplication.getAppContext(), "ca-app-pub-0000000000000000~0000000000")
        adView = AdView(AudiosApplication.getAppContext())
        adView?.adUnitId = adId
        adView?.adSize = AdSize.SMART_BANNER
        // Each createAd call adds a new view to the container without removing earlier ones.
        super.view.addView(adView)
        val adRequest = AdRequest.Builder().build()
        adView?.loadAd(adRequest)

    }

    override fun destroyAd() {
        adView?.destroy()
    }

}
