package com.fenvolia.common8.activity;

import com.fenvolia.common.adapter.ArrayListAdapter;
import com.fenvolia.common.control.ArrayListAdapterControl;
import com.fenvolia.common.entities.ArrayListAdapterItem;
import com.fenvolia.common8.db.ItemDB;

import java.util.ArrayList;

/**
 * One context-menu option of an ActivityObjectList item: the menu id, the shown name and the
 * handler run when it is chosen.
 */
public class LongClickOption<TDB extends ItemDB<TArrayList, TItem, TControl>, TAdapter extends ArrayListAdapter<TArrayList, TItem, TControl>, TArrayList extends ArrayList<TItem>, TItem extends ArrayListAdapterItem<TArrayList, TItem, TControl>, TControl extends ArrayListAdapterControl<TItem, TArrayList, TControl>> {
	private final int id;
	private final String name;
	private final LongClickHandler<TDB, TAdapter, TArrayList, TItem, TControl> handler;

	public LongClickOption(int id, String name, LongClickHandler<TDB, TAdapter, TArrayList, TItem, TControl> handler) {
		this.id = id;
		this.name = name;
		this.handler = handler;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public LongClickHandler<TDB, TAdapter, TArrayList, TItem, TControl> getHandler() {
		return handler;
	}
}
