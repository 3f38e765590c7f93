/*
 * Property delegate exposing an InvalidableValue built from funcToGet; assigning through the
 * delegate replaces that holder.
 */
package com.fenvolia.common

import kotlin.reflect.KProperty

class Invalidable<T>(val funcToGet: () -> T) {
    var propertyValue = InvalidableValue(funcToGet)

    operator fun getValue(thisRef: Any?, property: KProperty<*>): InvalidableValue<T> = propertyValue

    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: InvalidableValue<T>) {
        propertyValue = value
    }
}
