package com.fenvolia.common

import android.os.Build
import java.net.URLConnection
import java.net.URLDecoder

/**
 * The Content-Length header as a long (-1 when unknown); before API 24 only the int form exists.
 */
val URLConnection.contentLengthApiAware: Long
    get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) contentLengthLong else contentLength.toLong()

/**
 * The file name the Content-Disposition header gives (filename*=UTF-8''... wins over filename=),
 * or defaultFileName when the header names none.
 */
fun URLConnection.getFileNameFromContentDisposition(defaultFileName: String? = null): String? {
    val header = getHeaderField("Content-Disposition") ?: return defaultFileName
    val parameters = header.split(";").map { it.trim() }
    parameters.firstOrNull { it.startsWith("filename*=", true) }?.let { parameter ->
        val value = parameter.substringAfter("=").trim().trim('"')
        val charset = value.substringBefore("'", "UTF-8").ifEmpty { "UTF-8" }
        val encoded = value.substringAfterLast("'")
        tryOrNull { URLDecoder.decode(encoded.replace("+", "%2B"), charset) }?.nullIfEmpty?.let { return it }
    }
    return parameters.firstOrNull { it.startsWith("filename=", true) }
        ?.substringAfter("=")?.trim()?.trim('"')?.nullIfEmpty
        ?: defaultFileName
}

/**
 * Sends the token as a bearer Authorization header; a null or empty token sends nothing.
 */
fun URLConnection.setTokenHeader(token: String?) {
    if (token.isNullOrEmpty()) return
    setRequestProperty("Authorization", "Bearer $token")
}
