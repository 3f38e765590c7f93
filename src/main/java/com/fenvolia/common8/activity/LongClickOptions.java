/*
 * Holds a list of long-click options, each an id, a label and a handler, with a shortcut to add
 * one from its three parts. getOption scans the list in order and returns the handler of the first
 * entry whose id matches, so among duplicate ids the earliest wins. It returns null when no id
 * matches, which ActivityObjectList treats as nothing to do.
 */
package com.fenvolia.common8.activity;

import com.fenvolia.common.adapter.ArrayListAdapter;
import com.fenvolia.common.control.ArrayListAdapterControl;
import com.fenvolia.common.entities.ArrayListAdapterItem;
import com.fenvolia.common8.db.ItemDB;

import java.util.ArrayList;

public class LongClickOptions<TDB extends ItemDB<TArrayList, TItem, TControl>, TAdapter extends ArrayListAdapter<TArrayList, TItem, TControl>, TArrayList extends ArrayList<TItem>, TItem extends ArrayListAdapterItem<TArrayList, TItem, TControl>, TControl extends ArrayListAdapterControl<TItem, TArrayList, TControl>> extends ArrayList<LongClickOption<TDB, TAdapter, TArrayList, TItem, TControl>>{
	private static final long serialVersionUID = 8888982182562573908L;
	public void add(int id, String name, LongClickHandler<TDB, TAdapter, TArrayList, TItem, TControl> handler){
		add(new LongClickOption<TDB, TAdapter, TArrayList, TItem, TControl>(id, name, handler));
	}
	public LongClickHandler<TDB, TAdapter, TArrayList, TItem, TControl> getOption(int id) {
		for (LongClickOption<TDB, TAdapter, TArrayList, TItem, TControl> option:this){
			if (option.getId()==id){
				return option.getHandler();
			}
		}
		return null;
	}

}
