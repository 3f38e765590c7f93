/*
 * Shorthand JSON helpers over the shared UtilGson Gson; to() converts between types by serializing
 * then parsing.
 */
package com.fenvolia.common

fun Any.toJson(): String {
    return UtilGson.getGson().toJson(this)
}

val Any.json get() = toJson()

inline fun <reified T> Any.to(): T {
    return UtilGson.getGson().fromJson(json, T::class.java)
}
inline fun <reified T> String?.fromJson(): T? {
    // Null or empty text yields null instead of parsing.
    if (this == null || this.isEmpty()) return null
    return UtilGson.getGson().fromJson(this, T::class.java)
}
inline fun <reified T> String.fromJsonnonnull(): T {
    return UtilGson.getGson().fromJson(this, T::class.java)
}
fun <T> String.fromJson(clzz: Class<T>): T {
    return UtilGson.getGson().fromJson(this, clzz)
}
