/*
 * Holds Disposables in a mutable list that is itself a Disposable: dispose disposes every element
 * and then empties the list, and plus appends in place and returns the same list for chaining.
 */
package com.fenvolia.reactive.rx.util

import com.fenvolia.common.App
import com.fenvolia.common.UtilList
import io.reactivex.disposables.Disposable

class DisposableListFenvolia: ArrayList<Disposable>(), Disposable {
    override fun dispose() {
        this.forEach { it.dispose() }
        this.clear()
    }

    override fun isDisposed(): Boolean {
        return UtilList.all(App.getContext(), { disposable: Disposable -> disposable.isDisposed }, this)
    }

    operator fun plus(disposable: Disposable): DisposableListFenvolia {
        this.add(disposable)
        return this
    }
}
