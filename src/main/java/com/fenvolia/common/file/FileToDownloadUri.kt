/*
 * Source given as a Uri, whose string form serves as the path.
 */
package com.fenvolia.common.file

import android.net.Uri

class FileToDownloadUri(val uri: Uri, length: Long? = null): FileToDownload(length) {
    override val uriToDownload: Uri
        get() = uri
    override val pathToDownload: String
        get() = uri.toString()

}
