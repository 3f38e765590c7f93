/*
 * A GenericAction that asks the current activity for the given runtime permissions. It opens the
 * app's system details page instead when shouldShowDialogDirectingToSettings holds for any of
 * them. The companion returns true when Util.checkPermissions passes. Otherwise it posts one
 * notification per permission passed, each of which runs this action for that single permission
 * when tapped, and returns false.
 */
package com.fenvolia.common

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.core.app.NotificationCompat
import com.fenvolia.common.genericactions.GenericAction
import com.fenvolia.common8.NotificationInfo
import com.fenvolia.reactive.doWithActivity

class GenericActionRequestPermissions(vararg val permissions: String): GenericAction() {
    override fun execute(context: Context) {
        doWithActivity { activity ->
            var shouldShowRequest = false
            permissions.forEach {
                if (shouldShowDialogDirectingToSettings(activity, it)) shouldShowRequest = true
            }
            // If even one permission needs the settings route, the user is sent there for all of
            // them and requestPermissions is not called.
            if(shouldShowRequest) {
                val intent = Intent()
                intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                val uri =
                        Uri.fromParts("package", activity.packageName, null)
                intent.data = uri
                activity.startActivity(intent)

            } else {
                activity.requestPermissions(permissions, 123)
                // The request is asynchronous, so this is recorded as soon as the dialog is
                // requested, not when the user answers it.
                setUserWasAskedPermission(*permissions)
            }
        }
    }

    companion object {
        /**
         * Prefixing with the class name gives each permission its own stable notification id, so
         * repeated checks for the same permission use the same id.
         */
        private fun getNotificationId(notificationId: String) = "GenericActionRequestPermissions$notificationId"
        fun checkPermissionNotifiyIfNot(vararg permissions: String): Boolean {
            if(Util.checkPermissions(context, *permissions)) return true

            permissions.forEach { permission->
                val text = permission.remove("android.permission.").splitCamelCaseString
                NotificationInfo(context)
                        .setId(getNotificationId(permission))
                        .setTitle("Need $text permission")
                        .setText("Please click here. ${context.appName} needs the $text permission.")
                        .setAction(
                                GenericActionRequestPermissions(
                                        permission
                                )
                        )
                        .setChannelId("Permissions Needed")
                        .setPriority(NotificationCompat.PRIORITY_MAX)
                        .setStatusBarIcon(R.drawable.ic_block_helper)
                        .setDefaultSound()
                        .setVibrationPattern("0,1000,0,2000")
                        .setDismissOnTouch(true)
                        .notifyAutomaticType()
            }

            return false
        }
    }
}
