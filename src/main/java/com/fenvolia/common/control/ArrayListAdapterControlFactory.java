package com.fenvolia.common.control;

import android.app.Activity;

import com.fenvolia.common.adapter.IArrayListAdapter;

import java.util.ArrayList;

/**
 * Makes the row control for one item when ArrayListAdapter needs a new row view.
 */
public interface ArrayListAdapterControlFactory<TControl extends ArrayListAdapterControl<TItem, TArrayList, TControl>, TItem, TArrayList extends ArrayList<TItem>> {

    TControl create(Activity context, TItem item, IArrayListAdapter<TArrayList, TItem> adapter);
}
