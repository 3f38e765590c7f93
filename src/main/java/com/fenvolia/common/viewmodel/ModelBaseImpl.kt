/*
 * Provides the base Android view model. State and repository are built lazily from the abstract
 * newState and newRepository, and announceState mutates the single state object and pushes it to
 * observableState. Subscriptions gathered in disposablesDestroy are disposed in onCleared. The
 * lifecycle hooks are empty open methods annotated with their events.
 */
package com.fenvolia.common.viewmodel

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.OnLifecycleEvent
import android.content.Intent
import com.fenvolia.common.App
import com.fenvolia.common.plus
import com.fenvolia.common8.activity.MenuOption
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject

abstract class ModelBaseImpl<TRepository : RepositoryBase, TViewState : ViewModelState>(app: Application) : AndroidViewModel(app), ModelBase<TViewState>, LifecycleObserver {
    protected val disposablesDestroy: CompositeDisposable by lazy { CompositeDisposable() }
    /**
     * newState is read once, on first access, so the model keeps one state instance even if the
     * getter builds a new one each call.
     */
    override val state: TViewState by lazy { newState }
    override val observableState: PublishSubject<TViewState> = PublishSubject.create<TViewState>()
    protected val repository: TRepository by lazy { newRepository }
    protected val context get() = getApplication<App>()

    protected fun Disposable.addDestroy() {
        disposablesDestroy + this
    }

    /**
     * With the default no-op lambda this re-emits the current state, and subscribers receive the
     * same instance each time.
     */
    fun announceState(stateChanger: TViewState.() -> Unit = {}) {
        stateChanger(state)
        observableState.onNext(state)
    }
    override fun onCleared() {
        disposablesDestroy.dispose()
    }

    protected abstract val newRepository: TRepository

    protected abstract val newState: TViewState
    override fun addMenuOptions(options: ArrayList<MenuOption>) {}
    override val menuLayout get() = 0

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    open fun onStop() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    open fun onStart() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    open fun onResume() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    open fun onPause() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    open fun onCreate() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    open fun onDestroy() {
    }

    override open fun handleIntent(intent: Intent) {
    }
}
