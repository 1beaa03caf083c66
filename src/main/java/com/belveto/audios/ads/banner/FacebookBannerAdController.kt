/*
 * Shows a Facebook ads banner with a fixed 50 height in the base class's container, built for
 * whichever placement id the base class resolves and released by destroyAd.
 */
package com.belveto.audios.ads.banner

import android.view.ViewGroup

import com.facebook.ads.AdSize
import com.facebook.ads.AdView
import com.ixsadex.android.audios.AudiosApplication

class FacebookBannerAdController(view: ViewGroup): BannerAdController(view) {

    private var adView: AdView? = null

    override fun defaultAdId(): String = "YOUR_PLACEMENT_ID"

    override fun createAd(adId: String) {
        adView = AdView(AudiosApplication.getAppContext(), adId, AdSize.BANNER_HEIGHT_50)
        super.view.addView(adView)
        adView?.loadAd()
    }

    override fun destroyAd() {
        adView?.destroy()
    }

}
