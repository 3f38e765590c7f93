/*
 * Caches the value produced by initializer, computing it once under lock. invalidate resets it, so
 * the next read recomputes. The factory functions build this wrapper and its background-handler
 * subclasses.
 */
package com.fenvolia.common

import java.io.Serializable
import kotlin.reflect.KProperty

open class LazyInvalidatable<T>(private val initializer: () -> T, lock: Any? = null): Lazy<T>, Serializable {
    /**
     * Holds a sentinel until computed; volatile so the unlocked fast read sees a value published
     * under the lock.
     */
    @Volatile private var _value: Any? = UNINITIALIZED_VALUE

    fun invalidate() {
        _value = UNINITIALIZED_VALUE
    }

    // final field is required to enable safe publication of constructed instance
    private val lock = lock ?: this

    override val value: T
        get() {
            val _v1 = _value
            if (_v1 !== UNINITIALIZED_VALUE) {
                @Suppress("UNCHECKED_CAST")
                return _v1 as T
            }

            return synchronized(lock) {
                // Rechecks under the lock so threads that raced past the fast path do not run
                // initializer twice.
                val _v2 = _value
                if (_v2 !== UNINITIALIZED_VALUE) {
                    @Suppress("UNCHECKED_CAST") (_v2 as T)
                } else {
                    val typedValue = initializer()
                    _value = typedValue
                    typedValue
                }
            }
        }

    /**
     * Lets a delegated property assignment store a value directly, skipping initializer.
     */
    operator fun setValue(any: Any, property: KProperty<*>, t: T) {
        this._value = t
    }


    override fun isInitialized(): Boolean = _value !== UNINITIALIZED_VALUE

    override fun toString(): String = if (isInitialized()) value.toString() else "Lazy value not initialized yet."

}

fun <T> lazyInvalidatable(initializer: () -> T) = LazyInvalidatable(initializer)
fun <TMessage> lazyBackgroundHandler(name: String, handleMessage: HandlerHandleMessage<TMessage>) = LazyInvalidatableBackgroundHandler(name, handleMessage)
fun lazyBackgroundHandler(name: String) = LazyInvalidatableBackgroundHandlerNoMessages(name)
