/*
 * Describes a location under external storage as a folder plus an optional file name, and builds
 * the absolute path from them. The File constructor splits an existing file back into those two
 * parts.
 */
package com.fenvolia.common.file

import android.os.Environment

import java.io.File

class LocalFileInfo(val localFileName: String?, var localFolderName: String) {
    val fullPath: String
        get() {
            var localFolderName = localFolderName
            // A leading slash is dropped so the folder does not get a doubled separator after the
            // storage root; e.g. folder "/Download" with name "a.pdf" gives root +
            // "/Download/a.pdf".
            if (localFolderName.startsWith("/")) {
                localFolderName = localFolderName.substring(1)
            }
            return Environment.getExternalStorageDirectory().path +
                    "/" +
                    localFolderName +
                    "/" +
                    (localFileName ?: "file")
        }

    constructor(localFolderName: String) : this(null, localFolderName)
    constructor(file: File) : this(file.name, file.parent.removePrefix(Environment.getExternalStorageDirectory().path))
}
