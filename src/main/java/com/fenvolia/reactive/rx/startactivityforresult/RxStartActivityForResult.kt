package com.fenvolia.reactive.rx.startactivityforresult

import com.fenvolia.reactive.getWithActivity
import io.reactivex.Single

fun <TResult> startActivityForResultEasy(args: ArgsStartActivityForResultEasy<TResult>): Single<TResult> {
    // The receiver here is the ActivityBlankRx the starter launches from.
    return getWithActivity<TResult> {
        RxStartActivityForResultEasyStarter(this, args).doIt() as Single<TResult>
    }
}
