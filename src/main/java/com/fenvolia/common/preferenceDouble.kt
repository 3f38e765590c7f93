/*
 * Property delegate that reads and writes a Double in Preferences under a key derived from the
 * property, suffix and prefName, with defaultValue passed to each read.
 */
package com.fenvolia.common

import kotlin.reflect.KProperty

class preferenceDouble(val defaultValue: Double = 0.0, val suffix: String = "", val prefName:String) {
    operator fun getValue(thisRef: Any?, property: KProperty<*>): Double {
        return Preferences.getScreenPreferenceDouble(App.getContext(), DelegatePreference.getPreferenceName(property, suffix, prefName), defaultValue)
    }
    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: Double) {
        Preferences.setScreenPreference(App.getContext(), DelegatePreference.getPreferenceName(property, suffix, prefName), value)
    }
}
