/*
 * Pairs a reflected Method with an annotation instance of a chosen type.
 */
package com.fenvolia.common

import java.lang.reflect.Method

open class MethodAndAnnotation<TAnnotation : Annotation>(
    val method: Method,
    val annotation: TAnnotation
)
