package com.fenvolia.common

import android.content.Context
import android.graphics.Bitmap
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.InputStream

/**
 * The bitmap as PNG bytes.
 */
val Bitmap.byteArray: ByteArray
    get() = ByteArrayOutputStream().also { compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()

val ByteArray.inputStream: InputStream get() = ByteArrayInputStream(this)

/**
 * The written bytes read as UTF-8 text.
 */
val ByteArrayOutputStream.str: String get() = toString("UTF-8")

/**
 * fileName in the app's cache folder, or in folder inside it; the folders are made when missing,
 * the file is not.
 */
fun getCacheFile(context: Context, fileName: String, folder: String? = null): File {
    val directory = if (folder.isNullOrEmpty()) context.cacheDir else File(context.cacheDir, folder)
    if (!directory.exists()) directory.mkdirs()
    return File(directory, fileName)
}

/**
 * The bytes read as UTF-8 text.
 */
fun ByteArray.getText(): String = String(this, Charsets.UTF_8)
