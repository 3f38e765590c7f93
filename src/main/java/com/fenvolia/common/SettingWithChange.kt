/*
 * Holds one setting's old and new state; its id joins both ids with a colon.
 */
package com.fenvolia.common

data class SettingWithChange(val old: SettingWithType, val new: SettingWithType) {
    val id get() = "${old.id}:${new.id}"
    override fun toString() = "${old.type} - ${old.setting.name}: ${old.setting.value} -> ${new.setting.value}"
}
