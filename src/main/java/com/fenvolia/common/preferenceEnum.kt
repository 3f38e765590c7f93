/*
 * Property delegate that keeps a nullable enum in Preferences as an index string made by
 * Util.getIndexStringFromEnum with clzz, and turns it back with Util.getEnumFromIndex.
 */
package com.fenvolia.common

import kotlin.reflect.KProperty

class preferenceEnum<T:Enum<T>>(val clzz:Class<T>, val defaultValue:T? = null, val suffix: String = "", val prefName:String) {
    operator fun getValue(thisRef: Any?, property: KProperty<*>): T? {
        val indexString = Preferences.getScreenPreference(App.getContext(), DelegatePreference.getPreferenceName(property, suffix, prefName))
        // A null or empty stored string yields defaultValue without calling Util at all.
        return if(indexString.isNullOrEmpty()) defaultValue else Util.getEnumFromIndex(indexString, clzz)
    }
    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T?) {
        Preferences.setScreenPreference(App.getContext(), DelegatePreference.getPreferenceName(property, suffix, prefName),Util.getIndexStringFromEnum(value, clzz))
    }
}
