/*
 * A list of typed settings that can be compared against an earlier snapshot.
 */
package com.fenvolia.common

class SettingsWithType : ArrayList<SettingWithType> {
    constructor() : super()
    constructor(c: Collection<SettingWithType>) : super(c)

    fun getDifferences(old: SettingsWithType): List<SettingWithChange> =
        mapNotNull { newSettingWithType ->
            val newSetting = newSettingWithType.setting
            // Matches on both name and type, and only the first such match counts. Settings
            // missing from old or with an equal value yield nothing; for example, system x
            // changing from 1 to 2 yields one change.
            old.firstOrNull { it.setting.name == newSetting.name && it.type == newSettingWithType.type }?.takeIf {
                it.setting.value != newSetting.value
            }?.let {
                SettingWithChange(it, newSettingWithType)
            }
        }
}
