/*
 * Specialises the list repository so the refresher slot uses the writable list source type, and
 * leaves it null.
 */
package com.fenvolia.common.viewmodel

abstract class RepositoryBaseListCache<TDataSourceCache, TItem, TItems : ModelList<TItem>> : RepositoryBaseList<TDataSourceCache, DataSourceListWritable<TItem, TItems>, TItem, TItems>()
        where TDataSourceCache : DataSourceListWritable<TItem, TItems> {
    override val dataSourceRefresher: DataSourceListWritable<TItem, TItems>? = null

}
