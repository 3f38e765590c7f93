/*
 * Ties a setting to its table, so its value can be read from or written back to the device.
 */
package com.fenvolia.common

data class SettingWithType(val type: SettingType, val setting: Setting) {
    val id get() = "${type}:${setting.name}"
    override fun toString() = "$type - ${setting.name}: ${setting.value}"
    /**
     * A null result, from the getter or from tryOrNull, becomes an empty string.
     */
    val valueFromSystem get() = tryOrNull { type.getter(setting.name) } ?: ""
    fun setInSystem() {
        // A null value is written as an empty string; the entry is not cleared.
        type.setter(setting.name, setting.value ?: "")
    }
}
