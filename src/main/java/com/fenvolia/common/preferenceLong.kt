/*
 * Property delegate for a Long stored in Preferences, where every read passes through
 * customGetter, which defaults to returning its input.
 */
package com.fenvolia.common

import kotlin.reflect.KProperty

class preferenceLong(val defaultValue:Long = 0L, val suffix: String = "", val prefName:String,val customGetter:(Long)->Long = {it}) {
    operator fun getValue(thisRef: Any?, property: KProperty<*>): Long {
        val time =  Preferences.getScreenPreferenceLong(App.getContext(), DelegatePreference.getPreferenceName(property, suffix, prefName), defaultValue)
        // customGetter changes only reads, and setValue stores the raw value, so a stored 5 with
        // the getter { it * 2 } reads back as 10.
        return customGetter(time)
    }
    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: Long) {
        Preferences.setScreenPreference(App.getContext(), DelegatePreference.getPreferenceName(property, suffix, prefName), value)
    }
}
