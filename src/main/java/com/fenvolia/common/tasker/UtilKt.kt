/*
 * Keeps a stored flag, default true, for notifying about action errors. When background activity
 * launches are blocked, it also posts a notification that opens the overlay permission screen.
 */
@file:JvmName("UtilKt")

package com.fenvolia.common.tasker

import android.content.Context
import com.fenvolia.common.Util
import com.fenvolia.common.getAppName
import com.fenvolia.common.preferenceBoolean
import com.fenvolia.common8.NotificationInfo

var notifyTaskerActionErrors by preferenceBoolean(true, prefName = "config_notify_action_errors")

private const val overlayPermissionIdAndroid10 = "overlaypermissionsandroid10missing"

/**
 * Returns true without notifying when background launches are allowed. Otherwise it posts the
 * notification under a fixed id and returns false.
 */
fun notifyMissingAndroid10OverlayPermission(context: Context): Boolean{
    if (Util.canLaunchBackgroundActivities()) {
        return true
    }
    NotificationInfo(context)
        .setId(overlayPermissionIdAndroid10)
        .setTitle("Android 10 Overlay Permission")
        .setText("Please click here. Starting in Android 10 ${context.getAppName()} needs permission to draw over other apps.")
        .setActionActivity(GenericActionShowOverlayPermission())
        .setChannelId("Overlay Permission Android 10")
        .setPriority(2) // max priority
        .setDefaultSound()
        .setVibrationPattern("0,1000,0,2000")
        .notifyAutomaticType()
    return false
}
