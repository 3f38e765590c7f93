/*
 * Pairs a reflected getter, optional setter and annotation; type is the getter's return type.
 */
package com.fenvolia.common

import java.lang.reflect.Method

open class PropertyAndAnnotation<TAnnotation:Annotation>(val getter: Method, internal val setter: Method?, val annotation: TAnnotation) {
    val type: Class<*> = getter.returnType
}
