/*
 * Loads and shows an AdMob rewarded video on each show() call and reports the outcome through a
 * Single, while the companion keeps a preference-backed unlock date. show() checks or asks for
 * consent, refuses while unlock time remains, stores a fresh SingleSubject and loads the ad on the
 * main thread. The listener callbacks resolve that subject: a load shows the ad, and a reward
 * extends the date by a day and succeeds. Closing the ad, leaving the app or a load failure ends
 * it with an error.
 */
package com.fenvolia.common.ads

import android.app.Activity
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.reward.RewardItem
import com.google.android.gms.ads.reward.RewardedVideoAd
import com.google.android.gms.ads.reward.RewardedVideoAdListener
import com.fenvolia.common.billing.IapHandler
import com.fenvolia.common.dialogs.DialogProgress
import com.fenvolia.common.minus
import com.fenvolia.common.preferenceLong
import com.fenvolia.reactive.rx.util.doInMain
import com.fenvolia.reactive.rx.util.getInBackground
import io.reactivex.Single
import io.reactivex.subjects.SingleSubject
import java.util.Date

/**
 * Loads and shows rewarded ads using the [RewardedVideoAd] callbacks.
 */
class RewardedAd
/**
 * Constructs an RewardedAd object that loads and shows a rewarded video ad.
 *
 * @param context An activity context.
 */
(val context: Activity, val adUnit: String) : RewardedVideoAdListener {
    /** A reward granted when an ad is watched.  */
    var rewardSubject: SingleSubject<RewardItem>? = null

    // Please-wait dialog set by show(); the load, failure and close callbacks call finished() on
    // it.
    var dialogProgress: DialogProgress? = null

    /**
     * The RewardedVideoAd instance.
     */
    val rewardedVideoAd: RewardedVideoAd by lazy {
        // Created on first use, and the listener is attached at that moment, before any load,
        // resume, pause or destroy reaches it.
        MobileAds.getRewardedVideoAdInstance(context).apply {
            rewardedVideoAdListener = this@RewardedAd
        }
    }

    private val testDevices = arrayOf("54C6D4696FE1313C59E1E675D9B6D941", "2B8BCC03DA3A0694CE2CBF6F0475B0DC", "B8D11993616CB7328A9F50A969DA7E05")

    // Dismisses the dialog and fails the Single, unless a reward already resolved it, in which
    // case doIfNotFinished drops the error.
    private fun errorIfNotWatched() {
        dialogProgress?.finished()
        error("User didn't watch the ad")
    }

    override fun onRewardedVideoAdLeftApplication() =
        errorIfNotWatched()
    override fun onRewardedVideoAdClosed()  =
        errorIfNotWatched()
    override fun onRewardedVideoAdLoaded() {
        dialogProgress?.finished()
        rewardedVideoAd.show()
    }
    override fun onRewarded(rewardItem: RewardItem) {
        // Only these two reward types move the unlock date; a reward of any other type still
        // succeeds without extending it.
        if(rewardItem.type == "days" || rewardItem.type == "coins")
            addRewardDays()
        success(rewardItem)
    }
    override fun onRewardedVideoStarted() {
    }
    override fun onRewardedVideoCompleted() {
    }
    override fun onRewardedVideoAdOpened() {
    }

    override fun onRewardedVideoAdFailedToLoad(errorCode: Int) {
        dialogProgress?.finished()
        error(getErrorMessage(errorCode))
    }

    private fun success(reward: RewardItem) = doIfNotFinished {
        it.onSuccess(reward)
    }

    private fun error(message: String) = doIfNotFinished {
        it.onError(RuntimeException(message))
    }

    // The first outcome wins: once the subject holds a value or an error, later callbacks are
    // ignored, and before show() sets a subject nothing happens.
    private fun doIfNotFinished(func: (SingleSubject<RewardItem>) -> Unit) {
        rewardSubject?.let {
            if (!it.hasThrowable() && !it.hasValue()) {
                func(it)
            }
        }
    }



    /**
     * Resume the rewarded video ad.
     */
    fun resume() {
        rewardedVideoAd.resume(context)
    }

    /**
     * Pause the rewarded video ad.
     */
    fun pause() {
        rewardedVideoAd.pause(context)
    }

    /**
     * Destroy the rewarded video ad.
     */
    fun destroy() {
        rewardedVideoAd.destroy(context)
    }

    /**
     * Loads a rewarded video ad and shows it once it's loaded.
     */
    fun show(): Single<RewardItem> {
        return getInBackground {
            // If ads are not yet allowed, the user is asked; if the status is still UNKNOWN after
            // asking, the Single fails with a null message.
            if (!AdsConsent.shouldShowAds.blockingGet()) {
                val consentStatus = AdsConsent.askForConsent(context).blockingGet()
                if(!consentStatus.showAds) {
                    return@getInBackground Single.error<RewardItem>(RuntimeException(null as String?))
                }
            }
            IapHandler.announceAdsChanged(IapHandler.areAdsEnabled())

            // Any remaining unlock time refuses a new ad, even one millisecond, which rounds up to
            // one day.
            if (currentRewardDays > 0) {
                return@getInBackground Single.error<RewardItem>(RuntimeException("You can only unlock 1 day at a time. Come back tomorrow :)"))
            }
            val subject = SingleSubject.create<RewardItem>()
            subject.doFinally {
                this.dialogProgress?.finished()
            }
            // Stored before loading so the listener callbacks resolve this subject; a later show()
            // replaces it.
            rewardSubject = subject
            dialogProgress = DialogProgress.showPleaseWait(context, "Loading Ad...")
            val adRequest = AdRequest.Builder().apply {
               addNPAIfNeeded()
                testDevices.forEach {
                    addTestDevice(it)
                }
            }.build();
            // The subject is returned at once and resolved later by the callbacks; loadAd runs
            // through doInMain.
            subject.also {
                doInMain {
                    rewardedVideoAd.loadAd(adUnit, adRequest)
                }
            }
        }
    }

    companion object {
        private const val dayMs: Long = (1000*60*60*24)
        private const val hourMs: Long = (1000*60*60)
        // Resets the stored date to now if it is in the past or more than a day ahead
        var currentRewardDate: Long by preferenceLong(Date().time, "", "adsTimeUntilUnlocked"){ stored ->
            val current = Date().time
            // Example: with now = T, a stored T + 25 h or T - 1 ms both become T and are written
            // back, while T + 3 h is kept.
            if(stored > (current + dayMs.toLong()) || stored < current)
                current.also {
                    currentRewardDate = it
                }
            else
                stored
        }

        @JvmStatic
        val currentRewardDays: Long get() {
            val dif = (Date(currentRewardDate) - Date())
            // Rounds up to whole days: 1 ms left gives 1, exactly 24 h gives 1, and 24 h plus 1 ms
            // gives 2; no time left gives 0.
            return if (dif <= 0) 0 else Math.ceil(dif / dayMs.toDouble()).toLong()
        }

        @JvmStatic
        val currentRewardHours: Long get() {
            val dif = (Date(currentRewardDate) - Date())
            return if(dif <= 0) 0 else Math.ceil(dif / hourMs.toDouble()).toLong()
        }

        @JvmStatic
        val currentRewardMessage get() = "You can use the app for free for $currentRewardHours more hours! Come back after that to unlock more days!"

        fun addRewardDays(days: Int = 1) {
            // Adds days * 86,400,000 ms, so one call from onRewarded moves the date 24 h ahead;
            // show() only loads with no days left, so the date starts at now.
            currentRewardDate = currentRewardDate + days * dayMs
        }

        @JvmStatic
        fun hasRewardDays(): Boolean {
            return currentRewardDays > 0
        }

        fun getErrorMessage(errorCode: Int): String {
            val error = when (errorCode) {
                AdRequest.ERROR_CODE_INTERNAL_ERROR -> "There was an internal error requesting the ad."
                AdRequest.ERROR_CODE_INVALID_REQUEST -> "The ad request was invalid. Please contact the app's developer."
                AdRequest.ERROR_CODE_NETWORK_ERROR -> "The ad could not load because of a network error."
                AdRequest.ERROR_CODE_NO_FILL -> "No ad is available at this time."
                else -> "Ad failed to load with error code $errorCode"
            }
            // Internal, network and no-fill errors get " Please try again" appended, so NO_FILL
            // gives "No ad is available at this time. Please try again"; invalid requests and
            // unknown codes get nothing.
            return "$error${if(arrayOf(AdRequest.ERROR_CODE_INTERNAL_ERROR, AdRequest.ERROR_CODE_NETWORK_ERROR, AdRequest.ERROR_CODE_NO_FILL).contains(errorCode)) " Please try again" else ""}"
        }
    }
}
