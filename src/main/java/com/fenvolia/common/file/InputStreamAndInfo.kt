/*
 * Couples an open stream with its length, the file name from the headers and the response headers;
 * getMimeType reads the first "content-type" value.
 */
package com.fenvolia.common.file

import java.io.InputStream

class InputStreamAndInfo(val inputStream: InputStream, val length: Long?, val fileNameFromHeaders: String? = null, val headers: Map<String, List<String>>? = null) {
    fun getMimeType(): String? {
        return headers?.get("content-type")?.getOrNull(0)
    }
}
