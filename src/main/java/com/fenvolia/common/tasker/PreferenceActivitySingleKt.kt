/*
 * Holds preference-screen helpers: filling a multi-select list and requesting the draw-over-apps
 * permission when background launches are blocked. They also build the runtime permission list.
 * askForOverlayPermissionBecauseOfAndroid10Kt shows a dialog, then opens the settings screen under
 * request code 31. The activity's result handler must pass results to
 * handleOverlayPermissionResult so that a refusal shows the warning.
 */
@file:JvmName("PreferenceActivitySingleKt")

package com.fenvolia.common.tasker

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Build
import android.preference.MultiSelectListPreference
import com.fenvolia.common.Util
import com.fenvolia.common.getAppName
import com.fenvolia.common8.Api
import com.fenvolia.reactive.rx.util.DialogRx
import com.fenvolia.reactive.rx.util.getResultInBackground
import com.fenvolia.reactive.rx.util.subscribeWithDefaultErrorHandler
import io.reactivex.Single
import io.reactivex.disposables.Disposable

fun <T> MultiSelectListPreference?.setListPreferenceValues(inputs: Array<T>, getValuesFunc: (T) -> ListPreferenceValue) {
    // A null preference is a no-op.
    if (this == null) return
    val entries: Array<ListPreferenceValue>
    // Each input is mapped once. Names and ids share an index, so entry i shows names[i] and
    // stores keys[i].
    entries = (inputs.map(getValuesFunc)).toTypedArray()

    val values = entries.map { v -> v.name }.toTypedArray()
    val keys = entries.map { v -> v.id }.toTypedArray()

    setEntryValues(keys)
    setEntries(values)
}

private const val overlayPermissionRequest = 31

private fun Activity.showNotOkOverlayPermission(): Disposable? {
    val single = DialogRx.ok(this, "Warning", "${getAppName()} may not work correctly without this permission")
    // The dialog's outcome is ignored. The returned Disposable lets the caller cancel it.
    return single.subscribeWithDefaultErrorHandler()
}

fun Activity.askForOverlayPermissionBecauseOfAndroid10Kt(): Single<Unit> {
    if (Util.canLaunchBackgroundActivities()) {
        // When background launches are already allowed, the Single completes at once with no
        // dialog.
        return Single.just(Unit)
    }
    return getResultInBackground {
        // blockingGet waits for the user's answer inside the getResultInBackground block. Any
        // answer other than true shows the warning and skips the settings screen.
        if(DialogRx.okCancel(
            this@askForOverlayPermissionBecauseOfAndroid10Kt,
            "Android 10 Overlay Permission",
            "Starting on Android 10 some AutoApps (like ${getAppName()}) require the permission to draw over other apps so that they can be started in the background.\n\nPlease enable the permission on the screen that appears after you click on 'OK'."
        ).blockingGet() != true){
            showNotOkOverlayPermission()
            return@getResultInBackground
        }
        overlayPermissionRequest.also {
            startActivityForResult(
                Util.getAllowOverlaysIntent(),
                it
            )
        }
    }
}

fun Activity.askForOverlayPermissionBecauseOfAndroid10KtAndSubscribe(){
    askForOverlayPermissionBecauseOfAndroid10Kt().subscribeWithDefaultErrorHandler()
}

fun Activity.handleOverlayPermissionResult(requestCode: Int, resultCode: Int, data: Intent?) {
    when (requestCode) {
        // RESULT_OK needs no action. Any other result shows the warning, and other request codes
        // are ignored.
        overlayPermissionRequest -> when (resultCode) {
            Activity.RESULT_OK -> {
            }
            else -> showNotOkOverlayPermission()
        }
    }
}

/**
 * The list is rebuilt on each access. It adds the Tasker command permission when needed, then
 * notifications on API 33 and up, and finally lets the activity append its own entries.
 */
val PreferenceActivitySingle<*>.permissionsToRequest get() = arrayListOf<String>()
    .apply {
        if (shouldRequestTaskerCommandsPermission()) {
            add("net.dinglisch.android.tasker.PERMISSION_SEND_COMMAND")
        }
        if(Api.isMin(Build.VERSION_CODES.TIRAMISU)){
            add(Manifest.permission.POST_NOTIFICATIONS)
        }
        addPermissionsToRequest(this)
    }.toTypedArray()
