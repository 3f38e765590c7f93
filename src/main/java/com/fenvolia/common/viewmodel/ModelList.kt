/*
 * A mutable list, built from a copy of the given collection, that also exposes a savedPosition
 * property backed by a preference delegate keyed per class and id.
 */
package com.fenvolia.common.viewmodel

import com.fenvolia.common.preference

open class ModelList<T>(uniqueId: String = "", existing: Collection<T> = ArrayList<T>()) : ArrayList<T>(existing) {
    private val savedPositionDelegate = preference(SavedPosition::class.java, SavedPosition(), true, getUniqueSuffix(uniqueId), "savedPosition")
    val savedPosition by savedPositionDelegate
    override fun removeAt(index: Int) = super.removeAt(index)

    override val size: Int
        get() = super.size

    /**
     * Joins the runtime class name with uniqueId, so a class com.x.Foo with id "a" gives
     * "com.x.Fooa".
     */
    private fun getUniqueSuffix(uniqueId: String):String{
        return this::class.java.name+uniqueId
    }
}
