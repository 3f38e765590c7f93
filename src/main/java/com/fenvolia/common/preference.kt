/*
 * Property delegate that stores a typed value in Preferences under a key built by
 * DelegatePreference from the property, suffix and prefName, returning defaultValue when nothing
 * is stored.
 */
package com.fenvolia.common

import kotlin.reflect.KProperty

class preference<T>(
    val clzz: Class<T>,
    val defaultValue: T,
    val keepCache: Boolean = false,
    val suffix: String = "",
    val prefName: String
) {
    private var cached: T? = null
    operator fun getValue(thisRef: Any?, property: KProperty<*>): T {
        // Without keepCache every read goes to Preferences; with it, a non-null cached value is
        // reused, but a stored null is reloaded on each read.
        if (cached==null||!keepCache) cached = Preferences.getScreenPreferenceObject(App.getContext(), DelegatePreference.getPreferenceName(property, suffix, prefName), clzz)
        return cached?:defaultValue
    }
    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        // The cache is updated before the write, so later cached reads see the new value.
        cached = value
        Preferences.setScreenPreferenceObject(App.getContext(), DelegatePreference.getPreferenceName(property, suffix, prefName), value)
    }
}
