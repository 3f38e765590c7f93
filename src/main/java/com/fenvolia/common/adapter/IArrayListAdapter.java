package com.fenvolia.common.adapter;

import java.util.ArrayList;

/**
 * What a row control may ask of the adapter that made it: the backing list, and removal of one
 * of its items.
 */
public interface IArrayListAdapter<TArrayList extends ArrayList<TItem>, TItem> {

    TArrayList getList();

    void deleteItem(TItem item);
}
