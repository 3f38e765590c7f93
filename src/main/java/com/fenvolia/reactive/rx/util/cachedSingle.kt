/*
 * Property delegate: each read calls singleGetter and stores its success value; once a value is
 * stored, reads return Single.just of it instead.
 */
package com.fenvolia.reactive.rx.util

import io.reactivex.Single
import kotlin.reflect.KProperty

class cachedSingle<T>(val singleGetter: () -> Single<T>) {
    private var cachedValue: T? = null
    operator fun getValue(thisRef: Any?, property: KProperty<*>): Single<T> {
        // Read once into a local so the null check smart-casts.
        val cachedValue = this.cachedValue
        if(cachedValue != null) {
            return Single.just(cachedValue)
        }
        return singleGetter().doOnSuccess {
            this.cachedValue = it
        }
    }
}
