/*
 * Wraps one chat message and lazily turns it into a platform MessagingStyle message through its
 * person.
 */
package com.fenvolia.common8

import com.fenvolia.common.context
import com.fenvolia.common.now
import com.fenvolia.common.web.ImageManager

class NotificationInfoMessage @JvmOverloads constructor(var useHtml: Boolean = false, val person: NotificationInfoPerson = NotificationInfoPerson(useHtml), val text: String? = null, val time: Long = now, val image: String? = null){

    @delegate:Transient
    val message by lazy {
        // Null below API 24, where MessagingStyle messages don't exist.
        if(Api.isBelow(24)) return@lazy null
        val finalText = if(image != null && image.isNotEmpty())
            text ?: ""
        else
            text
        // With an image, null text becomes empty: null text plus an image gives "". With neither,
        // it throws.
        if(finalText == null && image == null) throw ExceptionNotificationInfoMessaging("Message must have either text or image")
        val message = person.getMessage(finalText, time)
        if(image != null)
            message?.setData("image/*", ImageManager.getImageLocalDataUri(context, image))
        message
    }
}
