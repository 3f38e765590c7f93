/*
 * Every read of value calls valueGetter again unless isValid is true and a value is stored; a null
 * result makes value throw.
 */
package com.fenvolia.common

class InvalidableValue<T>(private val valueGetter: () -> T) {
    private var valueStored: T? = null

    var isValid = false

    val value: T get() = getValueStored()!!

    private fun getValueStored(): T? {
        if (!isValid || valueStored == null) {
            valueStored = valueGetter()
        }
        return valueStored
    }

    private fun setValueStored(value: T?) {
        valueStored = value
        isValid = true
    }
}
