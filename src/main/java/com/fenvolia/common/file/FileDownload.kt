/*
 * Fetches a source from a web URL, a content URI, a file URI or a plain path as a stream. It can
 * then save the stream as a local file, decode it as a bitmap or parse it as JSON with Gson.
 * getStream picks the source: web paths get an HTTP GET carrying auth, cookies and the token,
 * other sources open locally, and unrecognised schemes also fall back to HTTP. Each result is a
 * Single built on background work that blocks on inner Singles. Copies push progress into one
 * shared subject, exposed by progressReporter and followed by the optional notification until the
 * copy ends.
 */
package com.fenvolia.common.file

import android.Manifest
import android.content.ContentResolver
import android.graphics.Bitmap
import android.graphics.BitmapFactory

import com.fenvolia.common.App
import com.fenvolia.common.GenericActionRequestPermissions
import com.fenvolia.common.HandledException
import com.fenvolia.common.Util
import com.fenvolia.common.UtilFile
import com.fenvolia.common.UtilGson
import com.fenvolia.common.contentLengthApiAware
import com.fenvolia.common.copyToWithProgress
import com.fenvolia.common.getFileForPath
import com.fenvolia.common.getFileNameFromContentDisposition
import com.fenvolia.common.logcat.sleep
import com.fenvolia.common.setTokenHeader
import com.fenvolia.common.str
import com.fenvolia.common8.NotificationInfo
import com.fenvolia.log.ActivityLogTabs
import com.fenvolia.reactive.rx.util.doInBackground
import com.fenvolia.reactive.rx.util.getResultInBackground
import com.fenvolia.reactive.rx.util.observeInBackground

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.subjects.PublishSubject

import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLConnection
import java.net.URLDecoder

private const val DEFAULT_FILE_NAME = "file"

class FileDownload {

    /**
     * Resolved on first use, so creating a FileDownload doesn't touch App.
     */
    private val context by lazy { App.getContext() }

    private fun URLConnection.addAuthIfAvailable(url: URL) {
        Util.addAuthIfAvailable(url, this)
    }

    private fun HttpURLConnection.setAuthCookies(
        fileUrlString: String
    ) {
        Util.setAuthCookies(fileUrlString, this)
    }

    /**
     * The FileInputStream constructor throws for a missing path, so the surrounding Single fails
     * before any length is read.
     */
    private fun streamFromPath(path: String) =
        InputStreamAndInfo(BufferedInputStream(FileInputStream(path)), File(path).length())

    /**
     * Keeps only the last segment of a server-given name and drops empty, "." and ".." names; for
     * example "../x.txt" becomes "x.txt" and ".." becomes null.
     */
    private fun String.withoutDirectories(): String? =
        File(this).name.takeUnless { it.isEmpty() || it == "." || it == ".." }

    private fun getStreamFromFile(args: FileDownloadArgs): Single<InputStreamAndInfo> =
        getResultInBackground {
            args.fileToDownload.run {
                val path =
                    UtilFile.removeFilePrefixNotNull(pathToDownload)
                // A path that starts with "/" after UtilFile.removeFilePrefixNotNull is opened
                // straight from disk, and the scheme checks are skipped.
                if (path.startsWith("/")) return@getResultInBackground streamFromPath(path)
                val scheme = uriToDownload.scheme
                when {
                    // No scheme: the path is opened from disk as it stands.
                    scheme == null -> {
                        streamFromPath(path)
                    }
                    scheme == ContentResolver.SCHEME_CONTENT -> {
                        // openInputStream may return null, in which case the path is tried as a
                        // file; a content stream carries no known length.
                        val stream = context.contentResolver.openInputStream(uriToDownload)
                        if (stream == null)
                            streamFromPath(path)
                        else InputStreamAndInfo(stream, null)
                    }
                    scheme == ContentResolver.SCHEME_FILE -> {
                        // File URIs may hold percent escapes, such as "%20" for a space, which are
                        // decoded before opening; URLDecoder also turns "+" into a space.
                        val decodedPath = URLDecoder.decode(path)
                        streamFromPath(decodedPath)
                    }
                    else -> {
                        // Any other scheme is fetched over HTTP, blocking this background worker
                        // until the stream is open.
                        val streamAndInfo = getStreamFromUrl(args).blockingGet()
                        streamAndInfo
                    }
                }
            }
        }

    private fun getStreamFromUrl(args: FileDownloadArgs) =
        getResultInBackground {
            args.fileToDownload.run {
                val url = URL(pathToDownload)
                // Auth, cookies, method and token have to be set before connect, because request
                // headers can't change once connected.
                val connection = (url.openConnection() as HttpURLConnection).apply {
                    addAuthIfAvailable(url)
                    setAuthCookies(pathToDownload)
                    requestMethod = "GET"
                    setTokenHeader(args.token)
                    connect()
                }
                try {
                    val contentLengthApiAware = connection.contentLengthApiAware
                    // Example: the server reports -1 and the caller knew 2048 bytes, so 2048 is
                    // used; a reported 500 wins over any known length.
                    val length = args.fileToDownload.length
                    // Fall back to the known length when the server doesn't report one
                    val lengthFinal = if ((contentLengthApiAware == 0L || contentLengthApiAware == -1L) && length != null) {
                        length
                    } else {
                        contentLengthApiAware
                    }

                    // The stream returned is still tied to the open connection.
                    InputStreamAndInfo(
                        connection.inputStream,
                        lengthFinal,
                        connection.getFileNameFromContentDisposition(args.defaultFileName)?.withoutDirectories(),
                        connection.headerFields
                    )
                        .apply {
                            // Writes the resolved name back onto the caller's FileToDownload, so
                            // later reads of fileName see the header name or DEFAULT_FILE_NAME.
                            args.fileToDownload.fileName = fileNameFromHeaders ?: args.defaultFileName
                        }
                } catch (e: IOException) {
                    // The server's error body is logged, then the exception fails the Single.
                    ActivityLogTabs.insertLogError(context, "Error opening stream: ${Util.readStream(connection.errorStream)}")
                    throw e
                }
            }
        }

    /**
     * One subject per FileDownload, shared by every copy it runs.
     */
    private val progressSubject by lazy { PublishSubject.create<Progress>() }

    private fun <T : OutputStream> copyTo(
        streamAndInfo: InputStreamAndInfo,
        outputStream: T,
        fileToDownload: FileToDownload,
        notificationGetter: ((FileToDownload) -> NotificationInfo?)?
    ): Single<T> {
        return getResultInBackground {
            // When the getter is absent or returns null, no notification is shown or updated.
            val info = notificationGetter?.invoke(fileToDownload)
            val subscription = info?.run {
                // A missing id or channel is filled in so the notification has something to post
                // under.
                if (id.isNullOrEmpty())
                    id = "FileDownload"
                if (channelId.isNullOrEmpty())
                    channelId = CHANNEL_ID_DOWNLOADS
                notifyAutomaticType()
                // Each progress item from progressReporter rewrites the notification until the
                // subscription is disposed in finally.
                progressReporter.observeInBackground().subscribe {
                    it.updateNotification(info)
                }
            }
            try {
                // Blocks until copyToWithProgress completes, sending each progress callback into
                // progressSubject.
                streamAndInfo
                    .inputStream
                    .copyToWithProgress(
                        outputStream,
                        fileToDownload.pathToDownload,
                        streamAndInfo.length
                    ) { progress ->
                        progressSubject.onNext(progress)
                    }
                    .blockingGet()
            } finally {
                subscription?.dispose()
                // The notification is cancelled after a one-second pause on a separate background
                // task, so the copy result doesn't wait for it.
                doInBackground {
                    sleep(1000)
                    info?.cancel()
                }
            }
        }
    }

    /**
     * Opens the source, then copies it; the Single fails if either step fails.
     */
    private fun <T : OutputStream> copyTo(args: FileDownloadArgs, outputStream: T) =
        getStream(args).flatMap {
            copyTo(it, outputStream, args.fileToDownload, args.notificationInfoToUpdate)
        }

    /**
     * Buffers the whole download in memory; getBitmap and getObject decode from this buffer.
     */
    private fun copyToByteArray(args: FileDownloadArgs) =
        copyTo(args, ByteArrayOutputStream())

    /**
     * Passed through progressASecond afresh on each access of the property.
     */
    val progressReporter: Observable<Progress>
        get() = progressSubject.progressASecond

    fun getStream(args: FileDownloadArgs): Single<InputStreamAndInfo> {
        // isWeb only checks for an "http" prefix, so https paths count too.
        return if (args.fileToDownload.isWeb) {
            getStreamFromUrl(args)
        } else {
            getStreamFromFile(args)
        }
    }

    fun getBitmap(args: FileDownloadArgs): Single<Bitmap> {
        return copyToByteArray(args).map {
            // decodeByteArray returns null for bytes that aren't an image, and RxJava 2 rejects a
            // null from map, so the Single then fails.
            BitmapFactory.decodeByteArray(it.toByteArray(), 0, it.size())
        }
    }

    fun getFile(args: FileDownloadArgsFile): Single<File> {
        // Without write permission the Single fails at once with a HandledException, before any
        // network or file access.
        if (!GenericActionRequestPermissions.checkPermissionNotifiyIfNot(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return Single.error(HandledException("Need file write permission"))
        }

        return getResultInBackground {
            val streamAndInfo = getStream(args).blockingGet()
            try {
                // Name priority: the caller's local name, then the Content-Disposition name, then
                // the FileToDownload's name.
                val localFileName = args.localFileInfo.localFileName
                    ?: streamAndInfo.fileNameFromHeaders ?: args.fileToDownload.fileName
                // For example "photo" with content-type "image/jpeg" becomes "photo.jpeg"; a name
                // that already has a dot, or a missing content type, leaves it unchanged.
                val localFileNameBest = if (localFileName?.contains(".") == false) {
                    val mimeType = streamAndInfo.getMimeType()
                    if (!mimeType.isNullOrEmpty()) {
                        "$localFileName.${mimeType.substringAfter("/")}"
                    } else {
                        localFileName
                    }
                } else {
                    localFileName
                }

                // A null name ends up as "file" in the local folder.
                val file = getFileForPath(
                    args.localFileInfo.localFolderName,
                    localFileNameBest ?: "file"
                )
                // A local source that already is the target file needs no copy
                if (!args.fileToDownload.isWeb && (file == File(UtilFile.removeFilePrefixNotNull(args.fileToDownload.pathToDownload)))) {
                    file
                } else {
                    // The copy goes through the same progress and notification path as the
                    // in-memory downloads.
                    copyTo(
                        streamAndInfo,
                        file.outputStream(),
                        args.fileToDownload,
                        args.notificationInfoToUpdate
                    )
                        .map { file }.blockingGet()
                }
            } finally {
                // The source stream is closed whether the file was copied, reused or the copy
                // failed.
                streamAndInfo.inputStream.close()
            }
        }
    }

    fun <T> getObject(args: FileDownloadArgs, clzz: Class<T>): Single<T> {
        return copyToByteArray(args).map {
            // The buffer is turned into text by the str extension and parsed by the shared Gson
            // into clzz.
            UtilGson.getGson().fromJson(it.str, clzz)
        }
    }

    /**
     * Reified shortcut that takes the class from the type argument.
     */
    inline fun <reified T> getObject(args: FileDownloadArgs): Single<T> = getObject(args, T::class.java)

    companion object {
        // Channel used when the notification has none of its own.
        const val CHANNEL_ID_DOWNLOADS = "File Download"
    }
}

/**
 * What FileDownload downloads: the file, the token for its Authorization header, and the notification to update
 * with the progress. A file whose name neither the file nor the server gives is called DEFAULT_FILE_NAME.
 */
open class FileDownloadArgs(
        val fileToDownload: FileToDownload,
        val token: String? = null,
        val notificationInfoToUpdate: ((FileToDownload) -> NotificationInfo)? = null
) {
    val defaultFileName get() = DEFAULT_FILE_NAME
}
