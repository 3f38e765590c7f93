/*
 * Binds a PropertyAndAnnotation to one object, so that property can be read and written
 * reflectively on that instance.
 */
package com.fenvolia.common

import java.lang.reflect.Method

class PropertyAnnotationAndInstance<TInstance : Any, TAnnotation: Annotation>(val instance: TInstance, getter: Method, setter: Method?, annotation: TAnnotation) : PropertyAndAnnotation<TAnnotation>(getter, setter, annotation) {

    constructor(instance: TInstance, propertyAndAnnotation: PropertyAndAnnotation<out TAnnotation>) : this(instance, propertyAndAnnotation.getter, propertyAndAnnotation.setter, propertyAndAnnotation.annotation)

    val property: Any?
        get() = getter.invoke(instance)

    /**
     * With no setter the call does nothing; a value that does not suit the setter's parameter
     * makes invoke throw.
     */
    fun setProperty(value: Any?) {
        setter?.invoke(instance, value)
    }
}
