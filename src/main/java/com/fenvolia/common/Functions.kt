/*
 * Calls a reflected Method on a fixed receiver with up to three arguments. The cast to R is
 * unchecked, so a wrong R fails only where the result is used.
 */
package com.fenvolia.common

import java.lang.reflect.Method

class Functions<Z>(val instance: Z, val method: Method) {
    operator fun <R> invoke(): R {
        return method.invoke(instance) as R
    }
    operator fun <T, R> invoke(p1: T): R {
        return method.invoke(instance, p1) as R
    }
    operator fun <T1, T2,R> invoke(p1: T1, p2: T2): R {
        return method.invoke(instance, p1, p2) as R
    }
    operator fun <T1, T2, T3,R> invoke(p1: T1, p2: T2, p3: T3): R {
        return method.invoke(instance, p1, p2, p3) as R
    }
}
