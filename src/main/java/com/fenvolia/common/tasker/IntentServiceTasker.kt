/*
 * A base service turns incoming intents into plugin objects of type TIntent through a factory that
 * the subclass supplies. onStart moves the service to the foreground, using the subclass's title
 * and flag, before normal handling begins.
 */
package com.fenvolia.common.tasker

import android.content.Context
import android.content.Intent
import com.fenvolia.common8.NotificationInfo

abstract class IntentServiceTasker<TIntent: IntentTaskerPlugin>(name: String): IntentServiceParallel(name){
    protected abstract fun getIntentFactory(context: Context): IntentTaskerPluginFactory<TIntent>
    private var factory: IntentTaskerPluginFactory<TIntent>? = null
    /**
     * Builds the factory on first access with this service as context, then reuses the cached one.
     */
    protected val intentFactoryNotNull: IntentTaskerPluginFactory<TIntent> get() {
        var myFactory = factory
        if(myFactory == null){
            myFactory = getIntentFactory(this)
        }
        factory = myFactory
        return myFactory
    }

    protected abstract val foregroundTitle: String
    protected open val forceForeground = false

    @Suppress("DEPRECATION")
    @Deprecated("Inherited")
    override fun onStart(intent: Intent?, startId: Int) {
        NotificationInfo.startForegroundServiceIfNeeded(this, foregroundTitle, forceForeground, null);
        super.onStart(intent, startId)
    }
}
