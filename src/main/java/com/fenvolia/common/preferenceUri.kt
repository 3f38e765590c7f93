/*
 * Property delegate that keeps a Uri in a screen preference as its string form, under a key built
 * from the property, suffix and prefName.
 */
package com.fenvolia.common

import android.net.Uri
import kotlin.reflect.KProperty

class preferenceUri(val defaultValue: Uri? = null, val suffix: String = "", val prefName: String) {
    /**
     * Null or empty text yields defaultValue; any other text goes through Uri.parse.
     */
    operator fun getValue(thisRef: Any?, property: KProperty<*>): Uri? = Preferences.getScreenPreference(App.getContext(), DelegatePreference.getPreferenceName(property, suffix, prefName)).let { if(it.isNullOrEmpty()) defaultValue else Uri.parse(it) }
    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: Uri?) = Preferences.setScreenPreference(App.getContext(), DelegatePreference.getPreferenceName(property, suffix, prefName), value?.toString())
}
