/*
 * Runs a restartable millisecond timer that, on expiry, passes a TimeoutException to singleSubject
 * through onErrorIfHasObservers; construction and every timeoutMs change restart it, and dispose
 * only cancels the timer.
 */
package com.fenvolia.reactive.rx.util

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.SingleSubject
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

class SingleSubjectVariableTimeout<T>(initialTimeout: Long) {
    private var disposable: Disposable? = null
    val singleSubject = SingleSubject.create<T>()
    var timeoutMs: Long = initialTimeout
        set(value) {
            field = value
            // Starts a fresh full period, so setting 500 after 400 ms waits another 500 ms.
            reset()
        }

    init {
        reset()
    }

    fun reset() {
        dispose()
        disposable = Observable.timer(timeoutMs, TimeUnit.MILLISECONDS).subscribe {
            singleSubject.onErrorIfHasObservers(TimeoutException())
        }
    }

    fun dispose() {
        disposable?.dispose()
    }
}
