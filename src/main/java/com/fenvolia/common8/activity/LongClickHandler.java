package com.fenvolia.common8.activity;

import android.content.Context;

import com.fenvolia.common.adapter.ArrayListAdapter;
import com.fenvolia.common.control.ArrayListAdapterControl;
import com.fenvolia.common.entities.ArrayListAdapterItem;
import com.fenvolia.common8.db.ItemDB;

import java.util.ArrayList;

/**
 * What a context-menu option does with the long-clicked item.
 */
public interface LongClickHandler<TDB extends ItemDB<TArrayList, TItem, TControl>, TAdapter extends ArrayListAdapter<TArrayList, TItem, TControl>, TArrayList extends ArrayList<TItem>, TItem extends ArrayListAdapterItem<TArrayList, TItem, TControl>, TControl extends ArrayListAdapterControl<TItem, TArrayList, TControl>> {
	void handle(Context context, TItem item);
}
