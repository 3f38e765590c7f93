/*
 * Adds a shortcut that builds NotificationMediaInfo from a status bar notification.
 */
@file:JvmName("NotificationMediaInfoKt")

package com.fenvolia.common8

import android.content.Context
import android.service.notification.StatusBarNotification

fun StatusBarNotification.getMediaInfo(context: Context) = NotificationMediaInfo(context, this)
