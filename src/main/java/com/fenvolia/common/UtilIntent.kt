package com.fenvolia.common

import android.app.Activity
import android.app.Notification
import android.content.Intent
import android.service.notification.StatusBarNotification
import com.fenvolia.reactive.rx.startactivityforresult.ArgsStartActivityForResultEasy
import com.fenvolia.reactive.rx.startactivityforresult.RxStartActivityForResultGeneric
import com.fenvolia.reactive.rx.startactivityforresult.startActivityForResultEasy
import com.fenvolia.reactive.rx.util.DialogRx
import io.reactivex.Single

/**
 * Starts this intent for a result from a blank helper activity and converts the returned intent
 * with convertResults. A result other than RESULT_OK, or a conversion giving null, fails the
 * Single as cancelled.
 */
fun <TResult : Any> Intent.startActivityForResult(
    requestCode: Int = RxStartActivityForResultGeneric.REQUEST_CODE_GENERIC,
    convertResults: (Intent?) -> TResult?
): Single<TResult> = startActivityForResultEasy(ArgsStartActivityForResultEasy(requestCode, this, {
    convertResults(this) ?: throw DialogRx.getCancelledException()
}))

/**
 * An intent for activityClass carrying this object as its JSON payload, read back there with
 * Util.getJsonPayloadFromIntent.
 */
fun Any.toPayloadIntent(activityClass: Class<out Activity>): Intent =
    Util.getIntentToStartActivityForResult(App.getContext(), activityClass, this)

fun StatusBarNotification.hasExtra(key: String): Boolean = notification?.extras?.containsKey(key) == true

/**
 * A notification posted with a media style or with a media session attached.
 */
fun StatusBarNotification.isMediaNotification(): Boolean {
    val template = notification?.extras?.getString(Notification.EXTRA_TEMPLATE)
    return template?.contains("MediaStyle") == true || template?.contains("MediaCustomViewStyle") == true || hasExtra(Notification.EXTRA_MEDIA_SESSION)
}
