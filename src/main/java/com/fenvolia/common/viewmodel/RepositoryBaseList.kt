/*
 * Keeps a list held in a cache data source and an optional refresher data source in step, and
 * publishes results as Status values on a replaying subject. Each write runs on the refresher
 * first when asked to, then on the cache, and then rereads the cache to emit a Success. Every
 * subscription made through addDestroy is added to disposablesDestroy, and its stream errors are
 * emitted as Status.Error rather than thrown. get and refreshItems pull items from the refresher
 * and write them into the cache through replace.
 */
package com.fenvolia.common.viewmodel

import com.fenvolia.common.plus
import com.fenvolia.common.preferenceTrueOnce

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.ReplaySubject

abstract class RepositoryBaseList<TDataSourceCache : DataSourceListWritable<TItem, TItems>, TDataSourceRefresher : DataSourceListWritable<TItem, TItems>, TItem, TItems : ModelList<TItem>> : RepositoryBase() {
    /**
     * A ReplaySubject replays every past status to each new subscriber, so late observers also see
     * earlier successes and errors.
     */
    val observable: ReplaySubject<Status<TItems>> = ReplaySubject.create()
    abstract val dataSourceCache: TDataSourceCache
    abstract val dataSourceRefresher: TDataSourceRefresher?
    protected abstract val newItems: TItems
    /**
     * True only when a refresher exists; refreshItems skips refreshing without one unless forced.
     */
    val enableSwipeRefresh: Boolean get() = dataSourceRefresher != null
    private fun ReplaySubject<Status<TItems>>.onNext(items: TItems) {
        onNext(Status.Success(items))
    }

    fun announceError(throwable: Throwable) {
        observable.onNext(throwable)
    }

    private fun ReplaySubject<Status<TItems>>.onNext(throwable: Throwable) {
        onNext(Status.Error(throwable))
    }

    /**
     * When the receiver is null, the safe call skips subscribing, so no observer or error handler
     * ever runs.
     */
    protected fun <T> Observable<T>?.addDestroy(observer: (t: T) -> Unit): CompositeDisposable =
        disposablesDestroy + this?.subscribe(
            { observer(it) },
            { observable.onNext(it) })

    protected fun <T> Single<T>?.addDestroy(observer: (t: T) -> Unit): CompositeDisposable =
        disposablesDestroy + this?.subscribe(
            { observer(it) },
            { observable.onNext(it) })

    protected fun Completable?.addDestroy(observer: () -> Unit): CompositeDisposable =
        disposablesDestroy + this?.subscribe(
            { observer() },
            { observable.onNext(it) })

    /**
     * The fetched items go through replace with updateRefresher left false, so they are written
     * only to the cache and then announced.
     */
    private fun refresh(dataSourceList: DataSourceList<TItem, TItems>?) {
        dataSourceList?.get().addDestroy { replace(it) }
    }

    /**
     * With the flag false or no refresher, this returns an already-complete Completable, so the
     * cache step that follows still runs.
     */
    protected fun updateRefresher(
        updateRefresher: Boolean,
        block: (dataSourceWritable: DataSourceListWritable<TItem, TItems>) -> Completable
    ): Completable =
        (if (updateRefresher) dataSourceRefresher?.let(block) else null)
            ?: Completable.complete()

    protected fun Collection<TItem>.updateDataSources(
        updateRefresher: Boolean,
        block: (dataSourceWritable: DataSourceListWritable<TItem, TItems>, items: Collection<TItem>) -> Completable
    ) {
        // The catch only sees exceptions thrown while building or subscribing the chain; errors
        // signalled by the streams reach observable through addDestroy's error handler.
        try {
            // the refresher is updated first, then the cache, and the cache contents are announced afterwards
            updateRefresher(updateRefresher) { block(it, this@updateDataSources) }.addDestroy {
                block(dataSourceCache, this).addDestroy {
                    announceItems()
                }
            }
        } catch (e: Throwable) {
            observable.onNext(e)
        }
    }

    /**
     * Reads the cache back instead of emitting the written items, so subscribers get the cache's
     * whole list after each write.
     */
    fun announceItems() = dataSourceCache.get().addDestroy { observable.onNext(it) }

    fun update(item: TItem, updateRefresher: Boolean = false) =
        listOf(item).updateDataSources(updateRefresher) { dataSourceWritable, items ->
            dataSourceWritable.update(items)
        }

    fun insert(items: Collection<TItem>, updateRefresher: Boolean = false) =
        items.updateDataSources(updateRefresher) { dataSourceWritable, _ ->
            dataSourceWritable.insert(items)
        }

    fun delete(items: Collection<TItem>, updateRefresher: Boolean = false) =
        items.updateDataSources(updateRefresher) { dataSourceWritable, _ ->
            dataSourceWritable.delete(items)
        }

    /**
     * The name passed includes the runtime class name, so each subclass passes its own name.
     */
    val refreshFirstTime by preferenceTrueOnce("repository " + javaClass.name, "refreshFirstTime")
    /**
     * On the refresher path, the returned Single emits the refresher's items directly, and
     * doOnSuccess writes them to the cache only once the caller subscribes.
     */
    fun get(refreshOnStart: Boolean = false): Single<TItems> {
        val refresher = dataSourceRefresher
        // refresh when asked to or the first time
        val items: Single<TItems> =
            if ((refreshOnStart || refreshFirstTime) && refresher != null)
                refresher.get()
                    .doOnSuccess { replace(it) }
            else dataSourceCache.get()
        return items
    }

    fun replace(items: Collection<TItem>, updateRefresher: Boolean = false) = items.updateDataSources(
        updateRefresher
    ) { dataSourceWritable, _ -> dataSourceWritable.replace(items) }

    fun insertOrUpdate(items: Collection<TItem>, updateRefresher: Boolean = false) =
        items.updateDataSources(updateRefresher) { dataSourceWritable, _ ->
            dataSourceWritable.insertOrUpdate(items)
        }

    fun delete(item: TItem, updateRefresher: Boolean = false) =
        listOf(item).updateDataSources(updateRefresher) { dataSourceWritable, _ ->
            dataSourceWritable.deleteItem(item)
        }

    /**
     * With force true and no refresher, refresh receives null and nothing is fetched.
     */
    fun refreshItems(force: Boolean = false) {
        if (enableSwipeRefresh || force) {
            refresh(dataSourceRefresher)
        }
    }
}
