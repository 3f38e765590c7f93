/*
 * Adds the AdMob non-personalized extra to an ad request when consent requires it, and reduces a
 * ConsentStatus to yes/no checks for showing ads.
 */
@file:JvmName("AdsConsentKt")

package com.fenvolia.common.ads

import android.os.Bundle
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest

fun AdRequest.Builder.addNPAIfNeeded() {
    if (AdsConsent.shouldShowNonPersonalizedAds.blockingGet()) {
        val extras = Bundle()
        extras.putString("npa", "1")
        addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
    }
}
/**
 * True for PERSONALIZED and NON_PERSONALIZED, false only for UNKNOWN.
 */
val ConsentStatus.showAds get() = this.showPersonalizedAds || this.showNonPersonalizedAds
val ConsentStatus.showPersonalizedAds get() = this == ConsentStatus.PERSONALIZED
val ConsentStatus.showNonPersonalizedAds get() = this == ConsentStatus.NON_PERSONALIZED
