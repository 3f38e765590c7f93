package com.fenvolia.common.tasker

/**
 * One entry of a list preference: id is stored, name is shown.
 */
data class ListPreferenceValue(val id: String, val name: String)
