/*
 * Holds the media session provider for the whole process, created on first use.
 */
@file:JvmName("NotificationInfoMediaKt")

package com.fenvolia.common8

internal val mediaSessionProvider by lazy {
    MediaSessionProvider()
}
