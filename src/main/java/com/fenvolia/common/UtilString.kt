package com.fenvolia.common

/**
 * Null for an empty text, so `?:` can supply a fallback.
 */
val String?.nullIfEmpty: String? get() = if (isNullOrEmpty()) null else this

@JvmName("nullIfEmptyText")
fun String?.getNullIfEmpty(): String? = nullIfEmpty

fun String?.isNotNullOrEmpty(): Boolean = !isNullOrEmpty()

@JvmName("isNotNullOrEmptyText")
fun isNotNullOrEmpty(text: String?): Boolean = !text.isNullOrEmpty()

/**
 * Items joined with commas: ["a", "b"] gives "a,b", which fromCsv reads back.
 */
fun List<String>.toCsv(): String = joinToString(",")

/**
 * Splits on commas, trimming each item and dropping empty ones: "a, b,,c" gives [a, b, c]. Null or
 * empty text gives an empty list.
 */
fun String?.fromCsv(): List<String> =
    if (this == null) emptyList() else split(",").map { it.trim() }.filter { it.isNotEmpty() }

/**
 * Null when this is null or the placeholder that stands for "no value" (a "-" shown for a missing
 * artist, say).
 */
fun String?.removeNull(placeholder: String): String? = if (this == null || this == placeholder) null else this

/**
 * The part after the last separator: "/a/b.png".fromLastIndexOf("/") gives "b.png". Without the
 * separator, the whole text.
 */
fun String.fromLastIndexOf(separator: String): String = substringAfterLast(separator)

fun String.remove(text: String): String = replace(text, "")

/**
 * Spaces put between the words of a camel-case name: "ReadContacts" gives "Read Contacts",
 * "URLLoader" gives "URL Loader".
 */
val String.splitCamelCaseString: String
    get() = replace(Regex("(?<=[a-z0-9])(?=[A-Z])|(?<=[A-Z])(?=[A-Z][a-z])"), " ")
