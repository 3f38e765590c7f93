/*
 * Keeps items in a list held in memory and applies each write straight to it. Writes run eagerly
 * when the method is called, through doThenComplete, and then hand back an already completed
 * Completable, so no subscription is needed for the change to happen.
 */
package com.fenvolia.common.viewmodel

import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.rxkotlin.toSingle

class DataSourceListInMemory<TItem, TItems : ModelList<TItem>>(newItems: TItems) :
    DataSourceListWritable<TItem, TItems> {

    val itemsInMemory by lazy { newItems }

    override fun deleteAll() =
        doThenComplete { it.clear() }

    private fun doThenComplete(action: (TItems) -> Unit): Completable {
        action(itemsInMemory)
        return Completable.complete()
    }

    override fun get() = itemsInMemory.toSingle()
    override fun update(items: Collection<TItem>) = Completable.complete()
    override fun updateItem(item: TItem) = Completable.complete()

    override fun insert(items: Collection<TItem>): Completable {
        return doThenComplete {
            items.forEach { insertItem(it) }
        }

    }

    /**
     * Skips an item already present by equals, so insert never adds an equal item twice.
     */
    override fun insertItem(item: TItem): Completable {
        return doThenComplete {
            if (!it.contains(item))
                it.add(item)
        }
    }

    /**
     * Matching items are removed and then re-added at the end: [a,b] with [b,c] becomes [a,b,c].
     */
    override fun insertOrUpdate(items: Collection<TItem>) =
        doThenComplete {
            it.removeAll(items)
            it.addAll(items)
        }

    override fun insertOrUpdateItem(item: TItem) =
        doThenComplete {
            it.remove(item)
            it.add(item)
        }

    override fun delete(items: Collection<TItem>) =
        doThenComplete {
            it.removeAll(items)
        }

    override fun replace(items: Collection<TItem>) =
        doThenComplete {
            it.clear()
            it.addAll(items)
        }

    override fun deleteItem(item: TItem) =
        doThenComplete {
            it.remove(item)
        }


}
