/*
 * Property delegate that keeps a Float in Preferences under a key derived from the property,
 * suffix and prefName, with defaultValue passed to each read.
 */
package com.fenvolia.common

import kotlin.reflect.KProperty

class preferenceFloat(val defaultValue: Float = 0.0f, val suffix: String = "", val prefName:String) {
    operator fun getValue(thisRef: Any?, property: KProperty<*>): Float {
        return Preferences.getScreenPreferenceFloat(App.getContext(), DelegatePreference.getPreferenceName(property, suffix, prefName), defaultValue)
    }
    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: Float) {
        Preferences.setScreenPreference(App.getContext(), DelegatePreference.getPreferenceName(property, suffix, prefName), value)
    }
}
