/*
 * Small helpers shared by the messaging classes: icon size, default own name, HTML conversion and
 * null initialisation.
 */
@file:JvmName("NotificationInfoMessagingKt")

package com.fenvolia.common8

internal val defaultIconSize = 256

internal fun String?.html(useHtml: Boolean): CharSequence? {
    return if (this != null && useHtml) NotificationInfo.html(useHtml, this) else this
}

fun <T> T?.initIfNull(afterInit: (T.() -> Unit)? = null, initer: () -> T) = (this?: initer()).apply {
    afterInit?.invoke(this)
}

internal val defaultOwnName = "Me"
