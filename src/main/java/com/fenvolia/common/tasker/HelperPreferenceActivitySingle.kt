/*
 * Counts how often the preference screen is started, in a stored int preference. From the 50th
 * start on, in production builds, each start launches a Play review request in a coroutine scope
 * owned by this helper.
 */
package com.fenvolia.common.tasker

import com.fenvolia.autoapps.AutoApps
import com.fenvolia.common.coroutines.CloseableCoroutineScope
import com.fenvolia.common.preferenceInt
import com.fenvolia.common.reviews.askToReviewOnGooglePlay
import kotlinx.coroutines.launch

class HelperPreferenceActivitySingle(val preferenceActivitySingle: PreferenceActivitySingle<*>) {
    private var timesStarted by preferenceInt(prefName = "timesStartedConfigActivityTotal")
    /**
     * Lazy, so a scope is created only when a review is actually requested.
     */
    private val coroutineScope by lazy { CloseableCoroutineScope() }
    private fun askForReviewIfNeeded() {
        if(!AutoApps.isProduction(preferenceActivitySingle)) return
        //Only ask for a review once the screen has been started at least 50 times
        if(timesStarted<50) return
        coroutineScope.launch {
            preferenceActivitySingle.askToReviewOnGooglePlay()
        }
    }
    fun countTimesStarted() {
        // Incremented before the check, so the call that moves the counter from 49 to 50 is the
        // first one to ask.
        timesStarted++
        askForReviewIfNeeded()
    }
}
