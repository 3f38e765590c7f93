/*
 * Property delegate that reads and writes a value of type T through getScreenPreference and
 * setScreenPreference, keyed by a preference name, passing defaultValue on reads and clzz as the
 * value class.
 */
package com.fenvolia.common

import kotlin.reflect.KProperty

open class DelegatePreference<T>(
        val defaultValue: T,
        val clzz: Class<T>,
        val suffix: String = DEFAULT_SUFFIX,
        val prefName: String) {

        companion object {
                fun getPreferenceName(property: KProperty<*>, suffix: String, prefName: String?): String = getPreferenceName(property.name, suffix, prefName)
                /**
                 * Uses name plus suffix only when prefName is null; the delegate always passes its
                 * non-null prefName, so its key is prefName.
                 */
                fun getPreferenceName(name: String, suffix: String, prefName: String?): String {
                        return if (prefName == null) {
                                name + suffix
                        } else prefName
                }

                const val DEFAULT_SUFFIX = ""
        }

        operator fun getValue(thisRef: Any?, property: KProperty<*>): T = getScreenPreference(getPreferenceName(property, suffix, prefName), defaultValue, clzz)
        operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T) = setScreenPreference(getPreferenceName(property, suffix, prefName), value, clzz)
}
