/*
 * Property delegate for an android.text.format.Time stored in Preferences, with defaultValue
 * passed to each read.
 */
package com.fenvolia.common

import android.text.format.Time
import kotlin.reflect.KProperty

/**
 * The default Time is built once, when the delegate is constructed, so it holds that moment rather
 * than the time of each read.
 */
class preferenceTime(val defaultValue: Time = Time().apply { setToNow() }, val suffix: String = "", val prefName:String) {
    operator fun getValue(thisRef: Any?, property: KProperty<*>): Time {
        return Preferences.getScreenPreferenceTime(App.getContext(), DelegatePreference.getPreferenceName(property, suffix, prefName), defaultValue)
    }
    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: Time) {
        Preferences.setScreenPreference(App.getContext(), DelegatePreference.getPreferenceName(property, suffix, prefName), value)
    }
}
