/*
 * Source given as a path string, with an optional length and a name that overrides path-derived
 * naming.
 */
package com.fenvolia.common.file

import android.net.Uri

class FileToDownloadPath(val path: String, length: Long? = null, manualFileName: String? = null): FileToDownload(length) {
    override val uriToDownload: Uri
        get() = Uri.parse(pathToDownload)
    override val pathToDownload: String
        get() = path

    init {
        // A null or empty manual name still falls back to the path through the fileName getter.
        fileName = manualFileName
    }
}
