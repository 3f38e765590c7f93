/*
 * Holds one snapshot of a file transfer's byte counts and mirrors it into a notification. When
 * done, updateNotification cancels the given notification on a background thread. Otherwise it
 * writes both counts as strings into the notification's progress fields and posts it.
 */
package com.fenvolia.common.file

import com.fenvolia.common.Util
import com.fenvolia.common.context
import com.fenvolia.common.nullIfEmpty
import com.fenvolia.common8.Api
import com.fenvolia.common8.NotificationInfo
import com.fenvolia.reactive.rx.util.doInBackground

import android.app.Notification
import android.app.NotificationManager
import android.os.Build

import java.util.Date

data class Progress(
        val fileId: String,
        val bytesRead: Long,
        val contentLength: Long,
        val done: Boolean=bytesRead == contentLength,
        val time: Date = Date()
) {
        fun updateNotification(notificationInfo: NotificationInfo?) {
                if (done) {
                        doInBackground {
                                notificationInfo?.cancel()
                                // activeNotifications needs API 23, hence the check; below it only
                                // the passed notification is cancelled.
                                if (Api.isMin(Build.VERSION_CODES.M)) {
                                        // Also cancel any active notification that carries the same title
                                        context.getSystemService(NotificationManager::class.java)
                                                .activeNotifications
                                                .forEach { statusBarNotification ->
                                                        val title = (statusBarNotification.notification?.extras?.get(Notification.EXTRA_TITLE) as? String).nullIfEmpty ?: return@forEach

                                                        // Untitled notifications, or those with another
                                                        // title, are skipped; with a null notificationInfo
                                                        // every titled one differs, so nothing extra is
                                                        // cancelled.
                                                        if(title != notificationInfo?.title)
                                                                return@forEach

                                                        Util.cancelNotification(context, statusBarNotification.id)
                                                }
                                }
                        }
                } else {
                        // A missing id falls back to "FileDownload" before the notification is
                        // filled and posted below.
                        notificationInfo?.run {
                                if (id.isNullOrEmpty()) {
                                        id = "FileDownload"
                                }
                        }
                        notificationInfo?.run {
                                isIndeterminateProgress = false
                                progress = "$bytesRead"
                                maxProgress = "$contentLength"
                                notifyAutomaticType()
                        }
                }
        }
}
