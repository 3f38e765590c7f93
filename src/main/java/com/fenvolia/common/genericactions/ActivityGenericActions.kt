/*
 * Hands a generic action's intent on to the service and closes at once. The companion reuses the
 * service's start intent but retargets it at this activity, so the same extras arrive here.
 */
package com.fenvolia.common.genericactions

import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity

import com.fenvolia.common.App

class ActivityGenericActions : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ServiceGenericActions.start(intent)
        // Finishing right after the hand-off keeps this activity from remaining on screen.
        finish()
    }

    companion object {
        @JvmStatic
        fun getStartIntent(notificationAction: GenericAction): Intent {
            val startIntent = ServiceGenericActions.getStartIntent(notificationAction)
            startIntent.component = ComponentName(App.getContext(), ActivityGenericActions::class.java)
            return startIntent
        }
    }
}
