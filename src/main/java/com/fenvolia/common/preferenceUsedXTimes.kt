/*
 * Read-only property delegate whose value is the Single from Preferences.hasUsedXTimes for a key
 * built from the property, suffix and prefName.
 */
package com.fenvolia.common

import io.reactivex.Single
import kotlin.reflect.KProperty

class preferenceUsedXTimes(val numberOfTimes: Int, val alreadyTakenCareOf: Single<Boolean> = Single.just(false), val suffix: String = "", val prefName: String) {
    operator fun getValue(thisRef: Any?, property: KProperty<*>): Single<Boolean> = Preferences.hasUsedXTimes(DelegatePreference.getPreferenceName(property, suffix, prefName), numberOfTimes, alreadyTakenCareOf)
}
