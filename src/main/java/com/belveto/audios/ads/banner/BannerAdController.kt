package com.belveto.audios.ads.banner

import android.view.View
import android.view.ViewGroup

import com.belveto.audios.client.AudiosClient
import com.google.gson.JsonParser

/**
 * Fetches the banner ad id from the server and falls back to defaultAdId() if that request errors
 * or the answer has no banner id.
 */
abstract class BannerAdController(val view: ViewGroup) {

    abstract fun defaultAdId(): String
    abstract fun createAd(adId: String)
    abstract fun destroyAd()

    fun create(){
        view.visibility = View.VISIBLE
        loadAd()
    }

    fun loadAd(){

        AudiosClient.Request("audios/ads")
                .error{ createAd(defaultAdId()) }
                .success{ string ->
                    val jsonObject = JsonParser().parse(string).asJsonObject

                    // A response without a "banner" field uses defaultAdId().
                    createAd(jsonObject.get("banner")?.asString ?: defaultAdId())
                }
                .getJson()

    }

}
