/*
 * Connects a reactive picker to the options flow of BrowseForOptions: showOptions subscribes to
 * get(), converts the emitted item with getFromObject and writes the result as the selected value.
 */
package com.fenvolia.common.activity

import android.preference.EditTextPreference
import com.fenvolia.common.tasker.PreferenceActivitySingle
import com.fenvolia.reactive.rx.util.DialogRx
import io.reactivex.Single
import io.reactivex.functions.Consumer

abstract class BrowseForRx<T>(context: PreferenceActivitySingle<*>, requestCode: Int, filesPref: EditTextPreference?) : BrowseForOptions(context, requestCode, filesPref) {
    abstract fun get(): Single<T>
    abstract fun getFromObject(t: T): String
    var onSelectedValueSet: ((String)->Unit)? = null
    /**
     * Errors from get() go to handleError and set nothing, and a null onSelectedValueSet is
     * skipped.
     */
    override fun showOptions() {
        get().subscribe({
            setSelectedValue(getFromObject(it)) {
                onSelectedValueSet?.invoke(it)
            }
        }, handleError())
    }

    open fun handleError(): Consumer<Throwable> = DialogRx.handleError()

    override fun getAddOrReplaceQuestionText(): String? = null

    override fun getExtraKey(): String? = null

}
