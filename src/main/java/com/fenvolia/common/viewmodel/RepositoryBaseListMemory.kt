/*
 * A cache-only list repository whose cache is an in-memory list source built from newItems on
 * first access.
 */
package com.fenvolia.common.viewmodel

abstract class RepositoryBaseListMemory<TItem, TItems : ModelList<TItem>> : RepositoryBaseListCache<DataSourceListInMemory<TItem, TItems>, TItem, TItems>() {
    override val dataSourceCache: DataSourceListInMemory<TItem, TItems> by lazy { DataSourceListInMemory<TItem, TItems>(this.newItems) }
}
