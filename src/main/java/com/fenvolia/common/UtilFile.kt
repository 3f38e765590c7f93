/*
 * Helpers for files under external storage and for stream copies that report Progress. Directory
 * helpers join a relative path to the external storage root and create the folders.
 * copyToWithProgress reads to end of stream inside getResultInBackground and yields the output
 * stream. copyTo reads a given byte count on the caller's thread. Both count progress in whole
 * buffers and end with a 100-of-100 report.
 */
package com.fenvolia.common

import android.os.Environment

import com.fenvolia.common.file.Progress
import com.fenvolia.reactive.rx.util.getResultInBackground

import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

val baseDirectory: File = Environment.getExternalStorageDirectory()

fun File.createDirs() {
    if (!exists()) mkdirs()
}

fun <TOutputStream : OutputStream> InputStream.copyToWithProgress(
    outputStream: TOutputStream,
    fileId: String = outputStream.toString(),
    inputLengthInput: Long? = null,
    bufferSize: Int = DEFAULT_BUFFER_SIZE,
    progressReporter: ((Progress) -> Unit)? = null
) =
    getResultInBackground {
        // Without an explicit length, only file and byte-array streams give one; other streams get
        // no intermediate progress.
        val inputLength = inputLengthInput ?: run {
            when (this@copyToWithProgress) {
                is FileInputStream -> channel.size()
                is ByteArrayInputStream -> available().toLong()
                else -> null
            }

        }
        val buffer = ByteArray(bufferSize)
        var bytesCopied = 0L
        // Progress is measured in buffer-sized chunks
        val bytesTotal = if (inputLength == null || inputLength == -1L || inputLength == 0L) null else (inputLength / bufferSize)
        while (true) {
            val bytes = read(buffer)
            if (bytes <= 0) break
            outputStream.write(buffer, 0, bytes)
            outputStream.flush()
            bytesCopied += bytes.toLong()
            if (bytesTotal != null) {
                // With 20000 bytes and 8192-byte buffers, full reads report 1/2, 2/2, then 2/2.
                progressReporter?.invoke(Progress(fileId, bytesCopied / bufferSize, bytesTotal))
            }
        }
        // Sent after the loop even when the length is unknown, as the completion signal.
        progressReporter?.invoke(Progress(fileId, 100, 100))
        outputStream
    }

@Throws(IOException::class)
fun InputStream.copyTo(
    out: OutputStream,
    streamLength: Long,
    bufferSize: Int = DEFAULT_BUFFER_SIZE,
    progressReporter: ((Progress) -> Unit)? = null
): Long {
    // Returns before the try, so no final progress report is sent.
    if (streamLength < 0) return 0L
    val outString = out.toString()
    try {
        var bytesRead = 0L
        var bytesTotal: Long?
        bytesTotal = if (streamLength == -1L || streamLength == 0L) null else (streamLength / bufferSize)
        var buffer = ByteArray(bufferSize)
        while (true) {
            val bytesLeft = streamLength - bytesRead
            if (bytesLeft == 0L) break
            // Shrinks the last read so no byte past streamLength is taken: 10000 bytes reads 8192,
            // then 1808.
            if (bytesLeft < bufferSize) {
                buffer = ByteArray(bytesLeft.toInt())
            }

            val bytes = read(buffer)
            if (bytes < 0) break
            out.write(buffer, 0, bytes)
            bytesRead += bytes
            if (bytesTotal != null) {
                progressReporter?.invoke(Progress(outString, bytesRead / bufferSize, bytesTotal))
            }
        }
        return bytesRead
    } finally {
        // Runs even when read or write throws, before the exception propagates.
        progressReporter?.invoke(Progress(outString, 100, 100))
    }


}

/**
 * A path like "a/b" creates both levels.
 */
fun getDirectoryForPath(directoryPath: String): File {
    val directory = File(Environment.getExternalStorageDirectory().toString() + "/" + directoryPath)
    directory.createDirs()
    return directory
}

fun getFileForPath(directoryPath: String, fileName: String): File {
    return File(
        getDirectoryForPath(directoryPath),
        fileName
    )
}
