/*
 * Open property delegate for a nullable String in Preferences, where writes may be rewritten by
 * setModifier and reads fall back to defaultValue.
 */
package com.fenvolia.common

import kotlin.reflect.KProperty

open class preferenceString(val defaultValue: String? = null, val suffix: String = "", val prefName:String, val setModifier:((String?)->String?)? = null) {
    operator fun getValue(thisRef: Any?, property: KProperty<*>): String? {
        // A null result from tryOrNull and an empty stored string both read as defaultValue.
        return (tryOrNull {
            Preferences.getScreenPreference(
                App.getContext(),
                DelegatePreference.getPreferenceName(property, suffix, prefName)
            )
        } ?: defaultValue)?.ifEmpty { defaultValue }
    }
    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: String?) {
        // If setModifier is absent or returns null, the original value is stored.
        Preferences.setScreenPreference(App.getContext(), DelegatePreference.getPreferenceName(property, suffix, prefName), setModifier?.invoke(value)?:value)
    }
}
