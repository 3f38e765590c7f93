/*
 * Upload source read from an http URL. Input is rejected when empty or lacking an "http" prefix,
 * and the stream itself comes from UtilFile. The length comes from a GET whose Content-Length is
 * read before disconnecting. getInputLength has to run before the size is needed, because it
 * stores the URL that the lazy size lookup reads.
 */
package com.fenvolia.common.file

import android.util.Log
import com.fenvolia.common.App
import com.fenvolia.common.UtilFile
import com.fenvolia.common.tasker.ActionFireResult
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL

class FileUploadUrl : FileUpload<String>() {
    override fun isValidInput(input: String?): ActionFireResult {
        return when {
            input.isNullOrEmpty() -> ActionFireResult("URL is empty")
            !input.startsWith("http") -> ActionFireResult("$input is not a valid URL")
            else -> ActionFireResult()
        }
    }

    private var inputUrl: String? = null
    override fun getInputLength(input: String?): Long? {
        inputUrl = input
        // The lazy value is computed once, so a later call with another URL still returns the
        // first URL's size.
        return inputUrlContentLength
    }

    override fun getInputStream(input: String?): InputStream? {
        return UtilFile.getInputStreamFromFileOrUrl(App.getContext(), input)
    }

    private val inputUrlContentLength by lazy {
        try {
            Log.v(TAG, "Checking ${inputUrl} content size...")
            with(URL(inputUrl).openConnection() as HttpURLConnection) {
                try {
                    requestMethod = "GET"
                    connect()
                    // contentLength is -1 when the server sends none, and that -1 is returned as
                    // is.
                    contentLength.toLong().also {
                        Log.v(TAG, "Found size: $it")
                    }
                } finally {
                    // Disconnects even when connect fails, before the outer catch runs.
                    disconnect()
                }
            }
        } catch (e: Throwable) {
            // Any failure, including a null or malformed URL, is logged and gives null.
            Log.v(TAG, "Error finding size: $e")
            null
        }
    }
}

private const val TAG = "FileUploadUrl"
