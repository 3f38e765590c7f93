/*
 * Describes a notification button with a title, a pending intent, and either an icon resource or
 * an image source. Each public constructor takes exactly one of the two icon forms. Constructors
 * that take a GenericAction turn it into a pending intent through ServiceGenericActions.
 * buttonAction converts all of this into a Notification.Action.
 */
package com.fenvolia.common8

import android.app.Notification
import android.app.PendingIntent
import android.graphics.drawable.Icon

import com.fenvolia.common.UtilScreen
import com.fenvolia.common.context
import com.fenvolia.common.genericactions.GenericAction
import com.fenvolia.common.genericactions.ServiceGenericActions
import com.fenvolia.common.web.ImageManager

class NotificationInfoAction private constructor(val title: String?, val intent: PendingIntent, val iconSource: String?, val icon:Int?) {
    constructor(title: String, intent: PendingIntent, iconSource: String): this(title, intent, iconSource, null)
    constructor(title: String, intent: PendingIntent, icon:Int): this(title, intent, null, icon)
    /**
     * The action is wrapped in the pending intent returned by getStartPendingIntent, and no icon
     * resource is set, so buttonAction loads iconSource.
     */
    constructor(title: String, action: GenericAction, iconSource: String) : this(
        title,
        ServiceGenericActions.getStartPendingIntent(action), iconSource, null
    )

    constructor(title: String, action: GenericAction, icon: Int) : this(
        title,
        ServiceGenericActions.getStartPendingIntent(action), null, icon
    )


    /**
     * Rebuilt on each access. It throws when title is null. The icon resource is used when set;
     * otherwise iconSource is loaded for the image, which is scaled to 32 dp square.
     */
    val buttonAction
        get() = run {
            if(title == null)
                throw RuntimeException("Notification Buttons need a title")
            val size = UtilScreen.dpToPixels(context, 32)
            val image = if (icon != null) Icon.createWithResource(context, icon) else Icon.createWithBitmap(ImageManager.resize(
                ImageManager.getImage(context, iconSource),
                size,
                size
            ))
            // This Icon-based builder constructor requires API 23 or later.
            Notification.Action.Builder(
                image,
                title,
                intent
            ).build()
        }

}
