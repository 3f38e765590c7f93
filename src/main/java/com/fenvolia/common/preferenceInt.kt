/*
 * Property delegate for an Int stored in Preferences under a key derived from the property, suffix
 * and prefName.
 */
package com.fenvolia.common

import kotlin.reflect.KProperty

class preferenceInt(val defaultValue: Int = 0, val suffix: String = "", val prefName:String) {
    operator fun getValue(thisRef: Any?, property: KProperty<*>): Int {
        // The read is wrapped in tryOrNull, and a null result from it falls back to defaultValue.
        return tryOrNull { Preferences.getScreenPreferenceInt(App.getContext(), DelegatePreference.getPreferenceName(property, suffix, prefName), defaultValue)} ?: defaultValue
    }
    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: Int) {
        Preferences.setScreenPreference(App.getContext(), DelegatePreference.getPreferenceName(property, suffix, prefName), value)
    }
}
