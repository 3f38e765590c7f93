/*
 * Answers the hooks of RxStartActivityForResultGeneric from args: the Intent to launch, how to
 * convert the result Intent, and the no-data fallback. doIt passes only the request code.
 */
package com.fenvolia.reactive.rx.startactivityforresult

import android.content.Intent
import com.fenvolia.reactive.ActivityBlankRx

class RxStartActivityForResultEasyStarter<TResult>(private val activityBlankRx: ActivityBlankRx, private val args: ArgsStartActivityForResultEasy<TResult>) : RxStartActivityForResultGeneric<TResult>(activityBlankRx) {
    override fun getIntentToStartActivityForResult(argsStartActivityForResult: ArgsStartActivityForResult?): Intent {
        // The parameter is ignored. A manual starter builds an Intent with activityBlankRx as
        // Context and copies extras only when they are not null.
        return when (val activityStarter = args.activityStarter) {
            is ArgsActivityStarterManual -> Intent(activityBlankRx, activityStarter.activityClass).apply { activityStarter.extras?.let { putExtras(it) } }
            is ArgsActivityStarterIntent -> activityStarter.intent
        }
    }

    override fun convertResults(intent: Intent): TResult {
        return args.convertResults(intent)
    }

    fun doIt() = startActivityForResult(ArgsStartActivityForResult(args.requestCode))

    override fun onNoDataDefault(): TResult? {
        return args.onNoDataDefault
    }
}
