/*
 * Describes a message sender and builds its messages. From API 28 it uses a lazily built Person;
 * below that, only the name.
 */
package com.fenvolia.common8

import android.app.Notification
import android.app.Person
import com.fenvolia.common.context
import com.fenvolia.common.web.ImageManager

class NotificationInfoPerson @JvmOverloads constructor(var useHtml: Boolean = false, val name: String = "", val image: String? = null, val isBot: Boolean = false, val isImportant: Boolean = false, val uri: String? = null) {
    @delegate:Transient
    private val person by lazy {
        Person.Builder()
            .setName(name.html(useHtml))
            .setKey(name)
            .setBot(isBot)
            .setImportant(isImportant)
            .setUri(uri)
            .setIcon(ImageManager.getIcon(context, image, defaultIconSize, defaultIconSize))
            .build()

    }

    /**
     * Returns null below API 24.
     */
    fun getMessage(text: String?, time: Long): Notification.MessagingStyle.Message? {
        if(Api.isBelow(24)) return null
        // Null text becomes an empty string after optional HTML conversion.
        val finalText = text.html(useHtml) ?: ""
        return if(Api.isMin(28))
            Notification.MessagingStyle.Message(finalText, time, person)
        else
            Notification.MessagingStyle.Message(finalText, time, name.html(useHtml))
    }
}
