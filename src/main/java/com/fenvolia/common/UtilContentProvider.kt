package com.fenvolia.common

import android.content.ContentResolver
import android.content.Context
import android.database.Cursor
import android.net.Uri
import com.google.gson.Gson

/**
 * The application's content resolver.
 */
val contentResolver: ContentResolver get() = context.contentResolver

/**
 * The text as a Uri, or null when there is none to build.
 */
fun getAsUri(text: String?): Uri? = text?.let { tryOrNull { Uri.parse(it) } }

/**
 * Every row the provider returns for uri, each as its column names mapped to their values as text
 * (null for SQL NULL; blob columns are left out). A provider that answers nothing gives no rows.
 */
fun Context.queryAllProperties(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?): List<Map<String, String?>> {
    val cursor = contentResolver.query(uri, projection, selection, selectionArgs, null) ?: return emptyList()
    return cursor.use {
        val rows = ArrayList<Map<String, String?>>()
        while (it.moveToNext()) {
            val row = LinkedHashMap<String, String?>()
            for (i in 0 until it.columnCount) {
                if (it.getType(i) == Cursor.FIELD_TYPE_BLOB) continue
                row[it.getColumnName(i)] = it.getString(i)
            }
            rows.add(row)
        }
        rows
    }
}

/**
 * The value as JSON (Gson's default form, the one UtilGson's shared Gson writes).
 */
fun getJson(value: Any): String = Gson().toJson(value)
