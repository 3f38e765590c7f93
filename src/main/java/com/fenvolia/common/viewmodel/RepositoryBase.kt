/*
 * Base for lifecycle-observing repositories that pass Rx disposables into one lazily created
 * CompositeDisposable, disposed together in onCleared.
 */
package com.fenvolia.common.viewmodel

import android.arch.lifecycle.LifecycleObserver
import com.fenvolia.common.plus
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

abstract class RepositoryBase:LifecycleObserver {
    protected val disposablesDestroy by lazy { CompositeDisposable() }

    protected fun Disposable.addDestroy() {
        disposablesDestroy.plus(this)
    }

    /**
     * Reading the lazy property creates the composite even if nothing was added, and a disposed
     * CompositeDisposable stays disposed.
     */
    open fun onCleared() {
        disposablesDestroy.dispose()
    }
}
