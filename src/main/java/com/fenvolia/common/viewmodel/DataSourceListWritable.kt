/*
 * Adds write operations to a list source; each returns a Completable that signals when the change
 * is done.
 */
package com.fenvolia.common.viewmodel

import io.reactivex.Completable

import java.util.ArrayList

interface DataSourceListWritable<TItem, TItems : ArrayList<TItem>> : DataSourceList<TItem, TItems> {
    fun update(items: Collection<TItem>): Completable
    fun updateItem(item: TItem): Completable
    fun insert(items: Collection<TItem>): Completable
    fun insertItem(item: TItem): Completable
    fun insertOrUpdate(items: Collection<TItem>): Completable
    fun insertOrUpdateItem(item: TItem): Completable
    fun delete(items: Collection<TItem>): Completable
    fun deleteItem(item: TItem): Completable
    /**
     * Swaps the whole content for the given items, as DataSourceListInMemory does by clearing and
     * then adding them.
     */
    fun replace(items: Collection<TItem>): Completable
    fun deleteAll(): Completable
}
