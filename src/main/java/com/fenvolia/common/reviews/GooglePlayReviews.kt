/*
 * Runs the Google Play in-app review flow from an activity in production builds, turning the Play
 * Core task callbacks into suspend calls. The flow first requests a ReviewInfo, then records in a
 * boolean preference that the user was asked, then launches the review with that ReviewInfo and
 * suspends until the launch completes.
 */
package com.fenvolia.common.reviews

import android.app.Activity
import android.content.Context
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import com.fenvolia.autoapps.AutoApps
import com.fenvolia.common.preferenceBoolean
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

private const val PREF_HAS_ASKED_REVIEW_GOOGLE_PLAY = "hasaskedreview"
var Context.hasAskedToReviewOnGooglePlay by preferenceBoolean(false, prefName = PREF_HAS_ASKED_REVIEW_GOOGLE_PLAY)
suspend fun Activity.askToReviewOnGooglePlay() {
    if(!AutoApps.isProduction(this)) return
    val manager = ReviewManagerFactory.create(this)
    val reviewInfo = manager.requestReview()
    // Set only after requestReview succeeds, because a failed request throws before this line and
    // leaves the flag false.
    hasAskedToReviewOnGooglePlay = true
    manager.launchReview(this, reviewInfo)
}
private suspend fun ReviewManager.requestReview() = suspendCoroutine<ReviewInfo> { continuation ->
    requestReviewFlow().addOnCompleteListener { task->
        if (task.isSuccessful) {
            // We can get the ReviewInfo object
            continuation.resume(task.result)
        } else {
            // Propagate the failure to the caller
            continuation.resumeWithException(task.exception!!)
        }
    }
}
private suspend fun ReviewManager.launchReview(activity: Activity, reviewInfo: ReviewInfo) = suspendCoroutine<Unit> { continuation->
    val flow = launchReviewFlow(activity, reviewInfo)
    flow.addOnCompleteListener {
        // Resumes on any completion, successful or not, so a failed launch is not passed on to the
        // caller.
        continuation.resume(Unit)
    }
}
