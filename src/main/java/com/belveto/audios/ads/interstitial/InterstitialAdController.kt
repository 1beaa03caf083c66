/*
 * Resolves the popup ad id from the server for a subclass's interstitial, using defaultAdId() on a
 * request error or a missing field. It also limits how often ads show through a counter in the
 * application cache.
 */
package com.belveto.audios.ads.interstitial

import com.belveto.audios.client.AudiosClient
import com.google.gson.JsonParser
import com.ixsadex.android.audios.AudiosApplication

abstract class InterstitialAdController {

    abstract fun createAd(adId: String)
    abstract fun displayAd()
    abstract fun destroyAd()
    abstract fun defaultAdId(): String

    fun create(){

        AudiosClient.Request("audios/ads")
                .error{ createAd(defaultAdId()) }
                .success{ string ->
                    val jsonObject = JsonParser().parse(string).asJsonObject


                    // A response without a "popup" field uses defaultAdId().
                    createAd(jsonObject.get("popup")?.asString ?: defaultAdId())
                }
                .getJson()

    }

    // Only displays an ad once the call count reaches the configured trigger count
    fun showAd(){
        // An absent cache entry counts as zero.
        val count = ((AudiosApplication.cache.get("adDisplayCount")?:0) as Int)
        // With adTriggerCount 2 the count goes from 0 to 1, then from 1 to 2, and the third call
        // resets it and displays, so an ad is shown on every third call.
        if(count < AudiosApplication.settings.adTriggerCount){
            AudiosApplication.cache.set("adDisplayCount", count + 1)
        }else{
            AudiosApplication.cache.set("adDisplayCount", 0)
            displayAd()
        }
    }

}
