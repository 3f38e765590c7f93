/*
 * Reads and writes screen preferences of a few primitive types through Preferences, picking the
 * typed overload from a Class token. Both public functions hand one lambda per supported type to
 * getForClass, which runs the lambda matching clzz with App.context. For any other class nothing
 * is written, and a read returns the given default unchanged.
 */
@file:JvmName("PreferencesKt")

package com.fenvolia.common

/**
 * Each lambda casts value to its own type, so value must match clzz; apply returns the stored
 * value, and the shared result is discarded.
 */
fun <T> setScreenPreference(name: String, value: T, clzz: Class<T>) {
    getForClass(clzz,
        {(value as Int).apply {Preferences.setScreenPreference(it, name, this)} },
        {(value as Boolean).apply {Preferences.setScreenPreference(it, name, this)} },
        {(value as Long).apply {Preferences.setScreenPreference(it, name, this)} },
        {(value as Float).apply {Preferences.setScreenPreference(it, name, this)} },
        {(value as Double).apply {Preferences.setScreenPreference(it, name, this)} },
        {value}
    )
}

fun <T> getScreenPreference(name: String, defaultValue: T, clzz: Class<T>) = getForClass(clzz,
        {Preferences.getScreenPreferenceInt(it, name, defaultValue as Int)},
        {Preferences.getScreenPreferenceBoolean(it, name, defaultValue as Boolean)},
        {Preferences.getScreenPreferenceLong(it, name, defaultValue as Long)},
        {Preferences.getScreenPreferenceFloat(it, name, defaultValue as Float)},
        {Preferences.getScreenPreferenceDouble(it, name, defaultValue as Double)},
        {defaultValue},
        )

private fun <T> getForClass(clzz: Class<T>,
                     funcInt: (App) -> Int,
                     funcBoolean: (App) -> Boolean,
                     funcLong: (App) -> Long,
                     funcFloat: (App) -> Float,
                     funcDouble: (App) -> Double,
                     funcDefault: (App) -> T
                     ): T {
    val context = App.context
    return when {
        // Int::class.java and the others here are the primitive classes, so a boxed class such as
        // java.lang.Integer reaches the else branch.
        clzz == Int::class.java -> {
            funcInt(context)
        }
        clzz == Boolean::class.java -> {
            funcBoolean(context)
        }
        clzz == Long::class.java -> {
            funcLong(context)
        }
        clzz == Float::class.java -> {
            funcFloat(context)
        }
        clzz == Double::class.java -> {
            funcDouble(context)
        }
        else -> {
            funcDefault(context)
        }
    } as T
}
