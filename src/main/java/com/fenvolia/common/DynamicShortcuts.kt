/*
 * An ArrayList of DynamicShortcut entries built from a given list. Null entries are dropped while
 * copying. The overridden lookup, removal and size members only forward to ArrayList.
 */
package com.fenvolia.common

import kotlin.collections.filterNotNull

class DynamicShortcuts(list : List<DynamicShortcut>): ArrayList<DynamicShortcut>() {
    init {
        // Java callers can still pass null elements despite the non-null type, so they are
        // filtered out before copying.
        addAll(list.filterNotNull())
    }
    override fun contains(element: DynamicShortcut): Boolean {
        return super.contains(element)
    }

    override fun indexOf(element: DynamicShortcut): Int {
        return super.indexOf(element)
    }

    override fun lastIndexOf(element: DynamicShortcut): Int {
        return super.lastIndexOf(element)
    }

    override fun remove(element: DynamicShortcut): Boolean {
        return super.remove(element)
    }

    override fun removeAt(index: Int): DynamicShortcut {
        return super.removeAt(index)
    }

    override val size: Int
        get() = super.size

}
