package com.fenvolia.reactive.rx.startactivityforresult

import com.fenvolia.reactive.getWithActivity
import io.reactivex.Single

fun <TResult> startActivityForResultEasy(args: ArgsStartActivityForResultEasy<TResult>): Single<TResult> {
    // it is the ActivityBlankRx the starter launches from.
    return getWithActivity<TResult> {
        RxStartActivityForResultEasyStarter(it, args).doIt() as Single<TResult>
    }
}
