/*
 * Property delegate that stores a nullable set of strings in Preferences under a key derived from
 * the property, suffix and prefName, with defaultValue passed to reads.
 */
package com.fenvolia.common

import kotlin.reflect.KProperty

class preferenceSet(val defaultValue: Set<String>? = null, val suffix: String = "", val prefName:String) {
    operator fun getValue(thisRef: Any?, property: KProperty<*>): Set<String>? {
        return Preferences.getScreenPreferenceSet(App.getContext(), DelegatePreference.getPreferenceName(property, suffix, prefName), defaultValue)
    }
    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: Set<String>?) {
        // A null value is forwarded to Preferences as is.
        Preferences.setScreenPreference(App.getContext(), DelegatePreference.getPreferenceName(property, suffix, prefName), value)
    }
}
