@file:JvmName("SettingKt")

package com.fenvolia.common

import android.content.Context

internal fun Context.getAllSettings(type: SettingType): List<SettingWithType> {
    // A URI that can't be built yields an empty list; each row goes through JSON, so only name and
    // value are kept.
    return getAsUri("content://settings/" + type.tableName)?.let {
        queryAllProperties(it, null, null, null)
            .map { getJson(it) }
            .map {UtilGson.getGson().fromJson(it, Setting::class.java)}
            .map { SettingWithType(type, it) }
    } ?: emptyList()
}

val Context.allSettings: SettingsWithType
    get() = SettingsWithType(SettingType.Global.getAll(this) + SettingType.System.getAll(this) + SettingType.Secure.getAll(this))
