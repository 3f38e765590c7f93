/*
 * Narrows the cache-backed base so that the repository's first data source is a
 * DataSourceListInMemory, while the cache type passed up is DataSourceListWritable; it adds no
 * members.
 */
package com.fenvolia.common.viewmodel

import android.app.Application

abstract class BaseViewModelImplAdapterMemory<
        TRepository: RepositoryBaseList<
                out DataSourceListInMemory<TItem, TItems>,
                out DataSourceListWritable<TItem, TItems>,
                TItem,
                TItems>,
        TItems : ModelList<TItem>,
        TItem,
        TViewState : ViewModelStateAdapter>(app: Application) :
    BaseViewModelImplAdapterCache<
            DataSourceListWritable<TItem, TItems>,
            TRepository,
            TItems, TItem, TViewState>(app),
    ModelBaseAdapter<TItems, TItem, TViewState>
