/*
 * Bundles the request code, how to launch, how to turn the result Intent into TResult, and the
 * onNoDataDefault fallback.
 */
package com.fenvolia.reactive.rx.startactivityforresult

import android.content.Intent

class ArgsStartActivityForResultEasy<out TResult>(val requestCode: Int, val activityStarter: ArgsActivityStarter, val convertResults: Intent.() -> TResult, val onNoDataDefault: TResult? = null) {
    @JvmOverloads
    constructor(requestCode: Int, intent: Intent, convertResults: Intent.() -> TResult, onNoDataDefault: TResult? = null) : this(requestCode, ArgsActivityStarterIntent(intent), convertResults, onNoDataDefault)
}
