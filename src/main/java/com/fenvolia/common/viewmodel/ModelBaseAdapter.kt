/*
 * Extends the view-model contract for list screens: items arrive as Status-wrapped streams,
 * commands refresh, add, delete or save position, and boolean properties switch list features such
 * as delete, swipe refresh and info buttons.
 */
package com.fenvolia.common.viewmodel

import io.reactivex.Observable
import io.reactivex.Single

interface ModelBaseAdapter<TItems : ModelList<TItem>, TItem, TViewState : ViewModelStateAdapter> :
    ModelBase<TViewState> {
    val observableItems: Observable<Status<TItems>>
    val observableRequestSavedPosition: Observable<Boolean>
    val observableAddMore: Observable<Boolean>
    val observableShowInfo: Observable<Boolean>
    val addMultiple: Boolean

    /**
     * refresh defaults to false when omitted.
     */
    fun getItems(refresh: Boolean = false): Single<TItems>
    fun refreshItems()
    fun savePosition(savedPosition: SavedPosition)
    fun deleteItem(item: TItem)
    fun addItems(items: Collection<TItem>)
    fun addBottomSheetOptions(options: BottomSheetOptions<TItem>)
    fun getItemLabel(item: TItem): String
    /**
     * Returns a fresh options collection on each call, populated by addBottomSheetOptions.
     */
    fun getBottomSheetOptions(): BottomSheetOptions<TItem> {
        val options = BottomSheetOptions<TItem>()
        addBottomSheetOptions(options)
        return options
    }

    fun setScale(scale: Float)
    val showDeleteOption: Boolean
    val addItemSeparator: Boolean
    val enableSwipeRefresh: Boolean
    val showInfoButton: Boolean
    val showInfoOnStart: Boolean
    val enableAddItemOption: Boolean
    fun addItem()
    val observableListMode: Observable<ListMode>
}
