/*
 * Download arguments plus localFileInfo, which sets the folder and name that FileDownload.getFile
 * saves under.
 */
package com.fenvolia.common.file

import com.fenvolia.common8.NotificationInfo

class FileDownloadArgsFile(
        val localFileInfo: LocalFileInfo,
        fileToDownload: FileToDownload,
        token: String? = null,
        notificationInfoToUpdate: ((FileToDownload) -> NotificationInfo)? = null
) : FileDownloadArgs(fileToDownload, token, notificationInfoToUpdate)
