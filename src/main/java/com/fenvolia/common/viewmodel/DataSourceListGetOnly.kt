/*
 * Base for sources that can only be read: subclasses supply get, and every write operation returns
 * an already completed Completable without touching any data, so callers can still treat them as
 * writable sources.
 */
package com.fenvolia.common.viewmodel

import io.reactivex.Completable

import java.util.ArrayList

abstract class DataSourceListGetOnly<TItem, TItems : ArrayList<TItem>> :
    DataSourceListWritable<TItem, TItems> {
    /**
     * Completes at once; the given items are ignored.
     */
    override fun update(items: Collection<TItem>) = Completable.complete()

    override fun updateItem(item: TItem) = Completable.complete()

    override fun insert(items: Collection<TItem>) = Completable.complete()

    override fun insertItem(item: TItem) = Completable.complete()

    override fun insertOrUpdate(items: Collection<TItem>) = Completable.complete()

    override fun insertOrUpdateItem(item: TItem) = Completable.complete()

    override fun delete(items: Collection<TItem>) = Completable.complete()

    override fun deleteItem(item: TItem) = Completable.complete()

    override fun replace(items: Collection<TItem>) = Completable.complete()

    override fun deleteAll() = Completable.complete()
}
