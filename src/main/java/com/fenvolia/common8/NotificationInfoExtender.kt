/*
 * Base for features that extend a Notification.Builder only at or above minApi. apply takes
 * untyped args, casts them to TArgs and calls applySpecific. When Api.isBelow(minApi) holds, apply
 * skips the work and returns a result with setStyle false. onNotify does nothing unless
 * overridden.
 */
package com.fenvolia.common8

import android.app.Notification
import android.content.Context

abstract class NotificationInfoExtender<TArgs : ArgsNotificationInfoExtender>(val notificationInfo: NotificationInfo) {

    protected val context: Context by lazy { notificationInfo.context }

    abstract val minApi: Int
    fun apply(
        builder: Notification.Builder,
        args: Any
    ) =
        if (Api.isBelow(minApi))
            NotificationExtenderResult(false)
        else
            applySpecific(builder, args as TArgs)

    protected abstract fun applySpecific(
        builder: Notification.Builder,
        args: TArgs
    ): NotificationExtenderResult?

    open fun onNotify(args: TArgs) {}
}
