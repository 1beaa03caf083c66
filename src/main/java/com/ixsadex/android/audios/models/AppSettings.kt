/*
 * Mutable settings holder whose ad, provider, trigger-count and admin properties all have
 * defaults.
 */
package com.ixsadex.android.audios.models

class AppSettings(
    var displayAds: Boolean = true,
    var adminDevice: Boolean = false,
    var adProvider: String = "adMob",
    var adTriggerCount: Int = 1
)
