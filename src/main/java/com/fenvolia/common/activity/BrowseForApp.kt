/*
 * Shared base for preference helpers that let the user pick an installed app from a dialog and
 * fill a text preference with it; subclasses only choose which field of the app becomes the text.
 */
package com.fenvolia.common.activity

import android.preference.EditTextPreference
import com.fenvolia.common.InstalledApp
import com.fenvolia.common.R
import com.fenvolia.common.tasker.PreferenceActivitySingle
import com.fenvolia.reactive.rx.util.DialogRx
import io.reactivex.Single

abstract class BrowseForApp(context: PreferenceActivitySingle<*>, requestCode: Int, filesPref: EditTextPreference) : BrowseForRx<InstalledApp>(context, requestCode, filesPref) {
    override fun get(): Single<InstalledApp> = DialogRx.app(context, DialogRx.AppArgs(false, true))
    override fun getQuestionTitle(): String = context.getString(R.string.app)

    override fun getQuestionText(): String = context.getString(R.string.do_you_want_help_app)
}
