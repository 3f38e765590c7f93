/*
 * Property delegate that stores a Boolean in Preferences under a key built by
 * DelegatePreference.getPreferenceName from the property, suffix and prefName, with defaultValue
 * passed to reads.
 */
package com.fenvolia.common

import kotlin.reflect.KProperty

class preferenceBoolean(val defaultValue:Boolean = false, val suffix: String = "", val prefName:String, val onSet: ((Boolean) -> Unit)? = null) {
    operator fun getValue(thisRef: Any?, property: KProperty<*>): Boolean {
        return Preferences.getScreenPreferenceBoolean(App.getContext(), DelegatePreference.getPreferenceName(property, suffix, prefName), defaultValue)
    }
    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: Boolean) {
        // onSet runs before the write, so it is called even if the write that follows then fails.
        onSet?.invoke(value)
        Preferences.setScreenPreference(App.getContext(), DelegatePreference.getPreferenceName(property, suffix, prefName), value)
    }
}
