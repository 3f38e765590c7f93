/*
 * Keeps the user's ad consent choice in a string preference and exposes it as static properties
 * and reactive checks. askForConsent shows a three-choice dialog, maps the answer to a
 * ConsentStatus, posts it on the default EventBus and then stores it. Every reader goes through
 * consentStatusCached, so the stored name is parsed again on each access.
 */
package com.fenvolia.common.ads

import android.app.Activity
import com.fenvolia.common.Util
import com.fenvolia.common.preferenceString
import com.fenvolia.reactive.rx.util.DialogRx
import com.fenvolia.reactive.rx.util.getResultInBackground
import io.reactivex.Single
import org.greenrobot.eventbus.EventBus

class AdsConsent {
    companion object {
        /**
         * A null value stores no name, which consentStatus then reads back as UNKNOWN.
         */
        internal fun setConsentStatusCached(value: ConsentStatus?) {
            userConsented = value?.name
        }

        private var userConsented by preferenceString(prefName = "admobuserConsented")
        /**
         * valueOf throws IllegalArgumentException if the stored string is not the name of a
         * ConsentStatus constant.
         */
        private val consentStatusCached get() = userConsented?.let { ConsentStatus.valueOf(it) }
        @JvmStatic
        val consentStatus get() = consentStatusCached ?: ConsentStatus.UNKNOWN
        /**
         * True only when a name is stored and it is not UNKNOWN, so choosing Learn More never
         * counts as answered.
         */
        @JvmStatic
        val userAnswered get() = consentStatusCached?.takeIf { it != ConsentStatus.UNKNOWN } != null
        // Always asks for an answer
        @JvmStatic
        val needsToAnswer get() = Single.just(true)
        /**
         * Because needsToAnswer emits true, !it is false and the result is just
         * consentStatus.showAds; the same reduction holds for the two checks below.
         */
        @JvmStatic
        val shouldShowAds get() = needsToAnswer.map {
            !it || consentStatus.showAds
        }
        @JvmStatic
        @JvmOverloads
        fun updateInfo(force: Boolean = false) = Single.just(consentStatus)

        @JvmStatic
        val shouldShowPersonalizedAds get() = needsToAnswer.map {
            !it || consentStatus.showPersonalizedAds
        }
        @JvmStatic
        val shouldShowNonPersonalizedAds get() = needsToAnswer.map {
            !it || consentStatus.showNonPersonalizedAds
        }

        val URL_PARTNERS = "https://developer.example/ads/adcompanies.html"

        @JvmStatic
        fun askForConsent(activity: Activity) =
                getResultInBackground {
                    // Any exception while asking, including one from the dialog, becomes UNKNOWN,
                    // so the Single succeeds and doOnSuccess still runs.
                    try {
                        if (needsToAnswer.blockingGet()) DialogRx.threeChoices(
                                activity,
                                "Ads",
                                "We care about your privacy and data security. The option to use the app for free is possible by showing ads.\n\nYou can always change this option under the 'Help' section.\n\nCan this app use your data to tailor ads for you?",
                                "Yes",
                                "No",
                                "Learn More"
                        ).blockingGet()
                                .let {
                                    when (it) {
                                        DialogRx.ThreeChoices.one -> ConsentStatus.PERSONALIZED
                                        // "Yes" records PERSONALIZED, "No" records NON_PERSONALIZED
                                        // and "Learn More" leaves the status UNKNOWN.
                                        DialogRx.ThreeChoices.two -> ConsentStatus.NON_PERSONALIZED
                                        else -> {
                                            Util.openUrl(activity, URL_PARTNERS)
                                            ConsentStatus.UNKNOWN
                                        }
                                    }
                                } else ConsentStatus.PERSONALIZED
                    } catch (e: Throwable) {
                        ConsentStatus.UNKNOWN
                    }
                }.doOnSuccess {
                    // The status is posted before it is stored, so a subscriber that reads
                    // consentStatus during delivery may still see the previous value.
                    EventBus.getDefault().post(it)
                    setConsentStatusCached(it)
                }
    }
}
