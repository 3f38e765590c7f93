/*
 * Base activity that binds a layout, gets its view model through ViewModelProviders and renders
 * each state the model emits. onCreate sets dataBinding, then adds subscriptions and hands the
 * intent to the model. Each state passes through renderBase, which shows any error as a toast,
 * calls render, and calls setListeners once after the first render. Subscriptions go into one of
 * two disposable sets, cleared on stop or disposed on destroy. The options menu comes from the
 * model's menu layout and options, is cached, and is marked invalid by invalidateOptionsMenu.
 */
package com.fenvolia.common.viewmodel

import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProviders
import android.databinding.DataBindingUtil
import android.databinding.ViewDataBinding
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.Menu
import android.view.MenuItem
import android.widget.EditText

import com.fenvolia.common.Invalidable
import com.fenvolia.common.Util
import com.fenvolia.common.plus
import com.fenvolia.common8.activity.OptionsMenu
import com.fenvolia.reactive.rx.util.observeInMain
import com.fenvolia.reactive.rx.util.subscribeActionFireResultWithDefaultErrorHandler
import com.fenvolia.reactive.rx.util.subscribeWithDefaultErrorHandler

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable

abstract class ViewBaseImpl<TViewModel, TDataBinding : ViewDataBinding, TViewModelState : ViewModelState> : AppCompatActivity(), ViewBase<TViewModel, TDataBinding, TViewModelState>, LifecycleOwner where TViewModel : ViewModel, TViewModel: ModelBase<TViewModelState>, TViewModel: LifecycleObserver {
    protected val context by lazy { this }
    protected lateinit var dataBinding: TDataBinding
        private set
    /**
     * Created or reused through ViewModelProviders on first access, then added as an observer of
     * this activity's lifecycle.
     */
    override val model: TViewModel by lazy {
        ViewModelProviders.of(this).get(presenterClass).also {
            lifecycle.addObserver(it)
        }
    }
    protected val disposablesStop : CompositeDisposable by lazy { CompositeDisposable() }
    /**
     * Disposed in onDestroy; RxJava disposes anything added to a disposed set at once.
     */
    protected val disposablesDestroy : CompositeDisposable by lazy { CompositeDisposable() }

    protected abstract val presenterClass: Class<TViewModel>
    protected abstract val viewLayoutResId: Int
    protected abstract fun render(state: TViewModelState)
    protected abstract fun setListeners()

    /**
     * Observes on the main thread and keeps the subscription in disposablesDestroy until
     * onDestroy.
     */
    protected infix fun <T> Observable<T>.addDestroy(observer: (T) -> Unit) = disposablesDestroy.plus(this.observeInMain().subscribeActionFireResultWithDefaultErrorHandler(observer))

    protected infix fun <T> Single<T>.addDestroy(observer: (T) -> Unit) = disposablesDestroy.plus(this.observeInMain().subscribeWithDefaultErrorHandler(observer))

    /** The same subscription as [Observable.addDestroy], with the observable passed in. */
    @JvmName("addDestroyObservable")
    protected fun <T> addDestroy(observable: Observable<T>, observer: (T) -> Unit) = observable addDestroy observer

    /**
     * Like addDestroy, but onStop clears the subscription, so callers must subscribe again after a
     * restart.
     */
    protected infix fun <T> Observable<T>.addStop(observer: (T) -> Unit) = disposablesStop.plus(this.observeInMain().subscribeActionFireResultWithDefaultErrorHandler(observer))

    protected infix fun <T> Single<T>.addStop(observer: (T) -> Unit) = disposablesStop.plus(this.observeInMain().subscribeWithDefaultErrorHandler(observer))

    /**
     * True only while renderBase runs, so code called from render can check it.
     */
    protected var isRendering: Boolean = false

    protected infix fun EditText.setTextIfNotFocused(text: String){
        // Skips the update only when the field has focus and listeners are set, so text being
        // typed is kept; before the first render ends, the text is always set.
        if(isFocused && hasSetListeners){
            return
        }
        setText(text)
    }

    /**
     * Overrides should call super, or states never reach renderBase.
     */
    protected open fun addSubscriptions(model: TViewModel) {
        model.observableState addDestroy {
            renderBase(it)
        }
    }

    private fun renderBase(state: TViewModelState) {
        isRendering = true
        state.error?.also{
            Util.showToastWithIconLong(this, it.message)
        }
        render(state)
        // setListeners runs only after the first render completes, and never again.
        if(!hasSetListeners) setListeners()
        hasSetListeners = true
        isRendering = false
    }


    /**
     * Set to true after the first render and never reset.
     */
    var hasSetListeners = false

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set before subscribing, since a state emitted at once is rendered right away and render
        // may use dataBinding.
        dataBinding = DataBindingUtil.setContentView(this, viewLayoutResId)
        model.also {
            addSubscriptions(it)
            // Called after subscriptions are added, so any state it emits is already observed.
            it.handleIntent(intent)
        }
    }

    override fun onStart() {
        super.onStart()

    }
    override fun onStop() {
        // clear, not dispose, keeps the set usable for subscriptions added on the next start.
        disposablesStop.clear()
        super.onStop()
    }

    override fun onDestroy() {
        disposablesDestroy.dispose()
        super.onDestroy()
    }

    /**
     * Builds a new OptionsMenu on every read; optionsMenuNotNull holds the cached one.
     */
    protected val optionsMenu
        get() : OptionsMenu {
            return OptionsMenu(model.menuLayout).also {
                it.addMenuOptions(*model.getMenuOptions().toTypedArray())
            }
        }

    private var optionsMenuNotNull by Invalidable { optionsMenu }

    override fun invalidateOptionsMenu() {
        // Marked invalid before the platform recreates the menu.
        optionsMenuNotNull.isValid = false
        super.invalidateOptionsMenu()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        optionsMenuNotNull.value.select(item)
        return super.onOptionsItemSelected(item)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val menuResId = optionsMenuNotNull.value.menuResId
        // A menuResId of 0 means no menu; returning false tells Android not to show one.
        return if (menuResId!=0) {
            menuInflater.inflate(menuResId, menu)
            optionsMenuNotNull.value.create(menu)
            true
        } else {
            false
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // Each option updates the menu every time it is about to be shown.
        optionsMenuNotNull.value.menuOptions.forEach {
            it.prepare(menu)
        }
        return super.onPrepareOptionsMenu(menu)
    }

}
