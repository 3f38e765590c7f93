/*
 * Base type whose serialized className field lets deserialization recover the subclass.
 */
package com.fenvolia.common8

abstract class ArgsNotificationInfoExtender {
    private val className = this::class.java.name

    abstract fun getExtender(notificationInfo: NotificationInfo): NotificationInfoExtender<*>
}
