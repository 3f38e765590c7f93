/*
 * Abstract view model base with no body of its own: it sets both data source types of
 * ModelBaseAdapterImpl to DataSourceListWritable and requires a list repository whose first data
 * source is TDataSourceCache.
 */
package com.fenvolia.common.viewmodel

import android.app.Application

abstract class BaseViewModelImplAdapterCache<
        TDataSourceCache : DataSourceListWritable<TItem, TItems>,
        TRepository : RepositoryBaseList<
                out TDataSourceCache,
                out DataSourceListWritable<TItem, TItems>,
                TItem,
                TItems
                >,
        TItems : ModelList<TItem>,
        TItem,
        TViewState : ViewModelStateAdapter
        >(app: Application) :
    ModelBaseAdapterImpl<
            DataSourceListWritable<TItem, TItems>,
            DataSourceListWritable<TItem, TItems>,
            TRepository,
            TItems, TItem, TViewState>(app),
    ModelBaseAdapter<TItems, TItem, TViewState>
