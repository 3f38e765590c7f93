/*
 * Adapts AutoDB's synchronous table operations to the reactive DataSourceListWritable interface.
 * Each write wraps an AutoDB call in a Completable built by completeInBackground, and get wraps
 * selectAll in a Single through getInBackground. A collection write runs all its per-item calls
 * inside one background task and returns one Completable.
 */
package com.fenvolia.common8.db.autodb

import com.fenvolia.common.viewmodel.DataSourceListWritable
import com.fenvolia.common.viewmodel.ModelList
import com.fenvolia.reactive.rx.util.completeInBackground
import com.fenvolia.reactive.rx.util.getInBackground
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.rxkotlin.toSingle

abstract class DataSourceAutoDB<TItem, TItems : ModelList<TItem>>(clss: Class<TItem>) : AutoDB<TItem, TItems>(clss), DataSourceListWritable<TItem, TItems> {
    private fun doInBackground(action: () -> Unit): Completable =
        completeInBackground { action() }

    private fun doForOne(item: TItem, action: (TItem) -> Unit): Completable {
        return doInBackground { action(item) }
    }

    private fun doForAll(items: Collection<TItem>, action: (Collection<TItem>) -> Unit): Completable {
        return doInBackground { action(items) }
    }

    /**
     * Items are handled in iteration order within one task, so an exception thrown for one item
     * skips every item after it.
     */
    private fun doForEach(items: Collection<TItem>, action: (TItem) -> Unit): Completable {
        return doForAll(items) {
            for (item in it) {
                action(item)
            }
        }
    }

    override fun get(): Single<TItems> =
        getInBackground { selectAll().toSingle() }

    override fun update(items: Collection<TItem>): Completable {
        return doForEach(items) { update(it) }
    }

    override fun updateItem(item: TItem): Completable {
        return doForOne(item) { update(it) }
    }

    override fun insert(items: Collection<TItem>): Completable {
        return doForEach(items) { insert(it) }
    }

    override fun insertItem(item: TItem): Completable {
        return doForOne(item) { insert(it) }
    }

    override fun insertOrUpdate(items: Collection<TItem>): Completable {
        return doForEach(items) { insertOrUpdate(it) }
    }

    override fun insertOrUpdateItem(item: TItem): Completable {
        return doForOne(item) { insertOrUpdate(it) }
    }

    override fun delete(items: Collection<TItem>): Completable {
        return doForEach(items) { super.delete(it) }
    }

    override fun deleteItem(item: TItem): Completable {

        return doForOne(item) { super.delete(it) }
    }

    /**
     * Clears and then inserts inside one task, so the stored contents become exactly the given
     * collection; an empty collection leaves the table empty.
     */
    override fun replace(items: Collection<TItem>): Completable {
        return doForAll(items) {
            clear()
            insertAll(it)
        }
    }

    /**
     * Has the same effect as replace with an empty collection.
     */
    override fun deleteAll(): Completable {
        return doInBackground { clear() }
    }
}
