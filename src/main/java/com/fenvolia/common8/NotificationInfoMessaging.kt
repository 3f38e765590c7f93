/*
 * Applies a MessagingStyle to a notification builder from the notification's messaging args. It
 * does nothing below API 24 or when there are no messages. From API 28 the own user is a Person
 * with a fixed key and an optional icon; below that, only a name is used.
 */
package com.fenvolia.common8

import android.app.Notification
import android.app.Person
import com.fenvolia.common.isNotNullOrEmpty
import com.fenvolia.common.web.toIcon

class NotificationInfoMessaging(val notificationInfo: NotificationInfo) {
    fun apply(builder: Notification.Builder) {
        if(Api.isBelow(24)) return
        val args = notificationInfo.argsMessaging?:return
        val messages = args.messages?:return
        if(messages.size == 0) return
        // A null or empty name falls back to "Me" before HTML conversion.
        val ownName = args.myName.let {
            if(it != null && it.isNotEmpty())
                it
            else
                defaultOwnName
        }.html(notificationInfo.isUseHtml)?: defaultOwnName

        val style = if(Api.isMin(28)) {
            val personBuilder = Person.Builder()
                    .setName(ownName)
                    .setImportant(true)
                    .setBot(false)
                    .setKey("ownuserandnooneelse")
            args.myIcon?.toIcon(defaultIconSize, defaultIconSize)?.let {
                personBuilder.setIcon(it)
            }
            Notification.MessagingStyle(personBuilder.build())
        } else {
            Notification.MessagingStyle(ownName)
        }
        style.setConversationTitle(notificationInfo.title.html(notificationInfo.isUseHtml))
        messages.forEach {
            style.addMessage(it.message)
        }

        if(Api.isMin(28))
            // Marked as a group when the args say so or when the notification has an icon URL.
            style.setGroupConversation(args.isGroupConversation ||  notificationInfo.iconUrl.isNotNullOrEmpty())

        builder.setStyle(style)
    }

}
