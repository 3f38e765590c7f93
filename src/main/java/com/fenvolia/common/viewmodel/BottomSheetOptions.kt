package com.fenvolia.common.viewmodel

/**
 * A typed list of bottom sheet options for one item type.
 */
class BottomSheetOptions<TItem> : ModelList<BottomSheetOption<TItem>> {
    constructor() : super()
    /**
     * Passes the starting options to ModelList as its existing items.
     */
    constructor(c: Collection<BottomSheetOption<TItem>>) : super(existing = c)
}
