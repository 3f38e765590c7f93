/*
 * Selectable option with an id, a display name and a flag for whether it is selected by default.
 */
package com.fenvolia.common.tasker.dynamic

import com.fenvolia.common.getResourceString

open class TaskerInputOption(var id: String, var name: String, var selectedByDefault: Boolean = false) {
    constructor(id: String, name: Int, selectedByDefault: Boolean = false): this(id, getResourceString(name), selectedByDefault)

    /**
     * Gives the id only when the option is selected by default, otherwise null.
     */
    fun toDefaultValueString(): String? = if(selectedByDefault) id else null
}
