/*
 * Property delegate whose Boolean reads true only the first time it finds its key unset, and then
 * marks the key true in Preferences.
 */
package com.fenvolia.common

import kotlin.reflect.KProperty

class preferenceTrueOnce(val suffix: String = "", val prefName:String) {
    /**
     * Per-instance flag: once it is set, later reads return false without calling Preferences.
     */
    var alreadyDidIt = false
    operator fun getValue(thisRef: Any?, property: KProperty<*>): Boolean {
        try {
            if (alreadyDidIt)
                return false
            val context = App.getContext()
            val preferenceName = DelegatePreference.getPreferenceName(property, suffix, prefName)
            this.alreadyDidIt = Preferences.getScreenPreferenceBoolean(
                context,
                preferenceName,
                false
            )
            if (!alreadyDidIt) {
                Preferences.setScreenPreference(context, preferenceName, true)
            }
            // For example, a first read with the stored value false writes true and returns true,
            // and every later read returns false.
            return !alreadyDidIt
        } finally {
            // The finally block sets the flag even when a Preferences call throws, so this
            // instance reads false from then on.
            alreadyDidIt = true
        }
    }
}
