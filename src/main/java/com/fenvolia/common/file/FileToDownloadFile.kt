/*
 * Source backed by a File: its absolute path, parsed as a URI, and its length when constructed.
 */
package com.fenvolia.common.file

import android.net.Uri
import java.io.File

class FileToDownloadFile(val file: File): FileToDownload(file.length()) {
    override val uriToDownload: Uri
        get() = Uri.parse(pathToDownload)
    override val pathToDownload: String
        get() = file.absolutePath

}
