/*
 * Property delegate for a nullable string array in Preferences under a key derived from the
 * property, suffix and prefName.
 */
package com.fenvolia.common

import kotlin.reflect.KProperty

class preferenceStringArray(val defaultValue: Array<String>? = null, val suffix: String = "", val prefName:String) {
    operator fun getValue(thisRef: Any?, property: KProperty<*>): Array<String>? {
        val screenPreferenceStringArray = Preferences.getScreenPreferenceStringArray(App.getContext(), DelegatePreference.getPreferenceName(property, suffix, prefName))
        // A null array and a zero-length array both read as defaultValue.
        return if(screenPreferenceStringArray.isNullOrEmpty()) defaultValue else screenPreferenceStringArray
    }
    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: Array<String>?) {
        Preferences.setScreenPreference(App.getContext(), DelegatePreference.getPreferenceName(property, suffix, prefName), value)
    }
}
