/*
 * Describes a download source by path and URI, with an optional known length. fileName returns a
 * set name if one exists and otherwise derives one from the path.
 */
package com.fenvolia.common.file

import android.net.Uri
import com.fenvolia.common.UtilFile
import com.fenvolia.common.isNotNullOrEmpty

abstract class FileToDownload(val length: Long? = null) {
    abstract val uriToDownload: Uri
    abstract val pathToDownload: String
    val isWeb get() = pathToDownload.startsWith("http")
    var fileName: String? = null
        get() = field.takeIf { isNotNullOrEmpty(it) } ?: pathToDownload.takeIf { it.contains("/") }?.let {
        if(it.matches(Regex("\\..{1,5}$"))) {
            it.substring(it.lastIndexOf(".") + 1)
        } else UtilFile.getAutomaticLocalFileName(it)
    }
}
