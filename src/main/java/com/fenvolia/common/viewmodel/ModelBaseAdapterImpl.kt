/*
 * Drives a list screen on top of a repository, which handles fetching, refresh, insert and delete
 * and whose replay subject is exposed as the item stream. The view is signalled through event
 * publishers for saving its position, switching list mode, showing info and adding items. It
 * reports back through savePosition and setScale, which write into the shared state. The
 * addDestroy extensions subscribe Rx sources, tie them to the disposables cleared in onCleared and
 * route errors to the repository.
 */
package com.fenvolia.common.viewmodel

import android.app.Application
import com.fenvolia.common.R
import com.fenvolia.common.plus
import com.fenvolia.common.toDrawable
import com.fenvolia.common8.activity.MenuOption
import com.fenvolia.reactive.rx.util.observeInBackground
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.ReplaySubject

abstract class ModelBaseAdapterImpl<TDataSourceCache : DataSourceListWritable<TItem, TItems>, TDataSourceRefresher : DataSourceListWritable<TItem, TItems>, TRepository : RepositoryBaseList<out TDataSourceCache, out TDataSourceRefresher, TItem, TItems>, TItems : ModelList<TItem>, TItem, TViewState : ViewModelStateAdapter>(
    app: Application
) : ModelBaseImpl<TRepository, TViewState>(app), ModelBaseAdapter<TItems, TItem, TViewState> {
    override val addItemSeparator: Boolean get() = false
    override val showInfoButton: Boolean get() = false

    override val showInfoOnStart: Boolean get() = false
    /**
     * Fired before a refresh and on pause, asking the view to report its position back through
     * savePosition.
     */
    override val observableRequestSavedPosition = ModelBase.createEventPublisher()
    override val observableListMode = PublishSubject.create<ListMode>()
    override val showDeleteOption: Boolean get() = true
    override val enableAddItemOption: Boolean get() = true
    open val addItemDrawableResId get() = R.drawable.content_new_dark
    override val observableShowInfo = ModelBase.createEventPublisher()
    override val menuLayout get() = R.menu.activity_model_base_adapter
    protected open fun onScale(scale: Float){}
    override val observableAddMore = ModelBase.createEventPublisher()
    override val enableSwipeRefresh: Boolean
        get() = repository.enableSwipeRefresh
    override fun getItems(refresh: Boolean) = repository.get(refresh)
    /**
     * The getter returns the repository's own replay subject on every access, so late subscribers
     * still receive the statuses it has buffered.
     */
    override val observableItems: ReplaySubject<Status<TItems>>
        get() = repository.observable
    private fun requestToSavePosition() {
        observableRequestSavedPosition.publishEvent()
    }

    /**
     * Disposes the base class's subscriptions first, then lets the repository release its own
     * resources.
     */
    override fun onCleared() {
        super.onCleared()
        repository.onCleared()
    }

    override fun addMenuOptions(options: ArrayList<MenuOption>) {
        super.addMenuOptions(options)
        options.add(
            MenuOption(R.id.config_list_mode, {
                // Steps to the next ListMode by ordinal and wraps to the first after the last;
                // with only Grid and List handled below, each tap flips between the two.
                state.listMode = ListMode.values()[(state.listMode.ordinal + 1) % ListMode.values().size]
                observableListMode.onNext(state.listMode)
            }, {
                // The icon shows the mode a tap switches to: in Grid the list icon, in List the
                // grid icon.
                it?.setIcon(
                    when (state.listMode) {
                        ListMode.Grid -> R.drawable.view_list_white.toDrawable()
                        ListMode.List -> R.drawable.view_grid.toDrawable()
                    }
                )
            })
        )
        options.add(
            MenuOption(R.id.config_add, {
                addItem()
            }, {
                // When adding is disabled the item is hidden rather than greyed out; in this
                // branch isEnabled is always set to true.
                if (enableAddItemOption) {
                    it?.setIcon(addItemDrawableResId)
                    it?.isEnabled = enableAddItemOption
                } else {
                    it?.isVisible = false
                }
            })
        )
        options.add(
            MenuOption(R.id.config_help, {
                observableShowInfo.onNext(false)
            }, {
                if (showInfoButton) {
                    it?.setIcon(R.drawable.info)
                    it?.isEnabled = true
                } else {
                    it?.isVisible = false
                }
            })
        )
    }

    override val addMultiple: Boolean
        get() = true

    override fun addBottomSheetOptions(options: BottomSheetOptions<TItem>) {
        // The visibility lambda reads showDeleteOption each time it is called, so a subclass
        // override controls whether delete is offered.
        options.add(
            BottomSheetOption(
                R.drawable.delete_circle,
                R.string.delete,
                { model ->
                    deleteItem(model)
                },
                { showDeleteOption }
            )
        )
    }

    override fun refreshItems() {
        // The save-position request is published before the repository reload starts.
        requestToSavePosition()
        repository.refreshItems()
    }

    override fun savePosition(savedPosition: SavedPosition) {
        state.savedPosition = savedPosition
    }

    override fun onPause() {
        requestToSavePosition()
    }

    override fun onResume() {
        repository.announceItems()
    }

    override fun deleteItem(item: TItem) {
        repository.delete(item)
    }

    override fun addItems(items: Collection<TItem>) {
        repository.insert(items)
    }

    override fun addItem() {
        observableAddMore.onNext(true)
    }

    override fun setScale(scale: Float) {
        // The factor multiplies the stored scale and the result is clamped to
        // MIN_ZOOM_SCALE..MAX_ZOOM_SCALE; for example 4.0 × 1.5 = 6.0 becomes 5.0, and 0.2 × 0.25
        // = 0.05 becomes 0.1, so onScale always gets the clamped value.
        state.currentScale *= scale
        state.currentScale =
            Math.max(
                MIN_ZOOM_SCALE,
                Math.min(state.currentScale, MAX_ZOOM_SCALE)
            )
        onScale(state.currentScale)
    }

    companion object {
        const val MIN_ZOOM_SCALE = 0.1f
        const val MAX_ZOOM_SCALE = 5.0f
    }

    /**
     * This is the error path for every addDestroy subscription, so stream failures become a
     * repository error announcement.
     */
    private fun onError(throwable: Throwable) {
        repository.announceError(throwable)
    }

    /**
     * Subscribes through observeInBackground, sends values to observer and errors to onError, and
     * joins the disposable to disposablesDestroy; a null receiver makes no subscription and passes
     * null to plus.
     */
    protected fun <T> Observable<T>?.addDestroy(observer: (T) -> Unit): CompositeDisposable =
        disposablesDestroy + this?.observeInBackground()?.subscribe(
            Consumer { observer(it) },
            Consumer { onError(it) }
        )

    protected fun <T> Single<T>?.addDestroy(observer: (T) -> Unit): CompositeDisposable =
        disposablesDestroy + this?.observeInBackground()?.subscribe(
            Consumer { observer(it) },
            Consumer { onError(it) }
        )

    /**
     * Completable variant: completion calls observer with no value, and errors still go to
     * onError.
     */
    protected fun Completable?.addDestroy(observer: () -> Unit): CompositeDisposable =
        disposablesDestroy + this?.observeInBackground()?.subscribe(
            Action { observer() },
            Consumer { onError(it) }
        )
}
