/*
 * Binds each of the three Android settings tables to lambdas that read, write and clear a string
 * value by key through a content resolver. Callers pick an entry and invoke its function
 * properties, so code elsewhere can treat all tables alike.
 */
package com.fenvolia.common

import android.content.Context
import android.provider.Settings

enum class SettingType(
    val tableName: String,
    val settingsClass: Class<*>,
    val getter: (key: String) -> String?,
    val setter: (key: String, value: String?) -> Boolean,
    val deleter: (key: String) -> Boolean,
    val manualKeys: () -> HashSet<String>
) {
    Global(
        "global", Settings.Global::class.java,
        { Settings.Global.getString(contentResolver, it) },
        { name, value ->
            Settings.Global.putString(
                contentResolver,
                name,
                value
            )
        },
        { Settings.Global.putString(contentResolver, it, null) },
        {
            // Each call builds a new empty set, so callers may change it without affecting later
            // calls.
            HashSet()
        }
    ),
    Secure(
        "secure", Settings.Secure::class.java,
        { Settings.Secure.getString(context.contentResolver, it) },
        { name, value ->
            Settings.Secure.putString(
                contentResolver,
                name,
                value
            )
        },
        { Settings.Secure.putString(contentResolver, it, null) },
        {
            HashSet()
        }
    ),
    System(
        "system", Settings.System::class.java,
        { Settings.System.getString(context.contentResolver, it) },
        { name, value ->
            Settings.System.putString(
                contentResolver,
                name,
                value
            )
        },
        { Settings.System.putString(contentResolver, it, null) },
        {
            HashSet()
        }
    )
    ;

    /**
     * Passes this entry to the Context extension, so the same call reads whichever table the entry
     * stands for.
     */
    fun getAll(context: Context) = context.getAllSettings(this)
}
