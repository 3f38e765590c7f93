/*
 * A list repository with an in-memory cache built lazily from newItems, plus a refresher source
 * whose type and instance subclasses supply.
 */
package com.fenvolia.common.viewmodel

abstract class RepositoryBaseListMemoryWithRefresher<TDataSourceRefresher, TItem, TItems : ModelList<TItem>> : RepositoryBaseList<DataSourceListInMemory<TItem, TItems>, TDataSourceRefresher, TItem, TItems>()
        where TDataSourceRefresher : DataSourceListWritable<TItem, TItems> {
    override val dataSourceCache: DataSourceListInMemory<TItem, TItems> by lazy { DataSourceListInMemory<TItem, TItems>(this.newItems) }
}
