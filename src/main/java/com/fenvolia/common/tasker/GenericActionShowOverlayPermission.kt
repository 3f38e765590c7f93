/*
 * Generic action that uses an activity to ask for the overlay permission, then cancels the
 * notification about that permission being missing.
 */
package com.fenvolia.common.tasker

import android.content.Context
import com.fenvolia.common.genericactions.GenericAction
import com.fenvolia.common.tryOrNull
import com.fenvolia.common8.NotificationInfo
import com.fenvolia.reactive.doWithActivity

class GenericActionShowOverlayPermission : GenericAction() {
    override fun execute(context: Context) {
        doWithActivity {
            tryOrNull {
                // blockingGet waits for the permission request to finish before the notification
                // is cancelled.
                it.askForOverlayPermissionBecauseOfAndroid10Kt().blockingGet()
            }
            NotificationInfo.cancelNotification(context, "overlaypermissionsandroid10missing")
        }
    }
}
