/*
 * Fills the preference with the picked app's name, reusing the app-picker dialog and prompts from
 * BrowseForApp.
 */
package com.fenvolia.common.activity

import android.preference.EditTextPreference
import com.fenvolia.common.InstalledApp
import com.fenvolia.common.tasker.PreferenceActivitySingle

class BrowseForAppName(context: PreferenceActivitySingle<*>, requestCode: Int, filesPref: EditTextPreference) : BrowseForApp(context, requestCode, filesPref) {
    override fun getFromObject(app: InstalledApp): String = app.name
}
