package com.fenvolia.common.viewmodel

import kotlin.reflect.KProperty

/**
 * A one-time state value: set when the model announces it, handed out once when read, and null
 * on every later read, so a state rendered again does not repeat what the event asked for.
 */
class Event<T> {
    private var value: T? = null

    operator fun getValue(thisRef: Any?, property: KProperty<*>): T? {
        val current = value
        value = null
        return current
    }

    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T?) {
        this.value = value
    }
}
