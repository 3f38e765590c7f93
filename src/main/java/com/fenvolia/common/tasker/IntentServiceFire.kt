/*
 * Handles a Tasker action intent in the background. It checks the overlay permission, then either
 * fires the action inline or passes the intent to the action's long-running activity. Every
 * outcome, including thrown errors, is reported through
 * ServiceLongRunningTaskerAction.signalFinish, except when the activity is started.
 */
package com.fenvolia.common.tasker

import android.content.Intent
import com.fenvolia.common.Util
import io.reactivex.Single

abstract class IntentServiceFire : IntentServiceTasker<IntentTaskerActionPlugin>("IntentServiceFire") {
    override fun onHandleIntent(intent: Intent) {
        // If the intent cannot be parsed, handling ends without signalling any result.
        val taskerIntent = intentFactoryNotNull.get(intent, true, false) ?: return
        val result = try {
            when {
                // A false return is treated as missing permission and becomes a failure result
                // instead of running the action.
                taskerIntent.needsOverlayPermission() && !notifyMissingAndroid10OverlayPermission(this) -> {
                    ActionFireResult(RuntimeException("Need overlay permission. Check notifications."))
                }
                taskerIntent.longRunningActivityClass == null -> {
                    fireTaskerIntent(taskerIntent).blockingGet()
                }
                else -> {
                    // Reuses the incoming intent so its extras reach the activity, and NEW_TASK is
                    // needed to start an activity from a service.
                    intent.setClass(this, taskerIntent.longRunningActivityClass!!)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    val shouldStart = notifyMissingAndroid10OverlayPermission(this)
                    if (!shouldStart) {
                        ActionFireResult(RuntimeException("Can´t run action. Check notifications."))
                    } else {
                        startActivity(intent)
                        // Returns early, so this service signals no result for this branch.
                        return
                    }
                }
            }
        } catch (e: Throwable) {
            // Every throwable is reported and turned into a failure result, so signalFinish still
            // runs.
            Util.notifyException(e)
            ActionFireResult(e)
        }
        ServiceLongRunningTaskerAction.signalFinish(this, taskerIntent, result)
    }

    /**
     * Uses the synchronous fireBase() result when it is not null. Otherwise it wraps the callback
     * form in a Single that emits once the callback fires.
     */
    private fun fireTaskerIntent(taskerIntent: IntentTaskerActionPlugin): Single<ActionFireResult> =
            taskerIntent.fireBase()?.let {
                Single.just(it)
            } ?: Single.create { emitter ->
                taskerIntent.fireBase {
                    emitter.onSuccess(it)
                }
            }

    override val foregroundTitle = "Tasker Action"

}
