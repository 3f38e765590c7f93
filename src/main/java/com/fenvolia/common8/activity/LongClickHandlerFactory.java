/*
 * Builds, for the long-pressed item, the list of extra context-menu options that
 * ActivityObjectList shows. getOptions creates an empty list each time and lets the subclass's
 * fillOptions add to it. It is called both when the menu is built and when an entry is chosen, so
 * fillOptions must give the same ids for the same item.
 */
package com.fenvolia.common8.activity;

import com.fenvolia.common.adapter.ArrayListAdapter;
import com.fenvolia.common.control.ArrayListAdapterControl;
import com.fenvolia.common.entities.ArrayListAdapterItem;
import com.fenvolia.common8.db.ItemDB;

import java.util.ArrayList;

public abstract class LongClickHandlerFactory<TDB extends ItemDB<TArrayList, TItem, TControl>, TAdapter extends ArrayListAdapter<TArrayList, TItem, TControl>, TArrayList extends ArrayList<TItem>, TItem extends ArrayListAdapterItem<TArrayList, TItem, TControl>, TControl extends ArrayListAdapterControl<TItem, TArrayList, TControl>> {
	public LongClickOptions<TDB, TAdapter, TArrayList, TItem, TControl> getOptions(TItem selectedItemContextMenu) {
		LongClickOptions<TDB, TAdapter, TArrayList, TItem, TControl> optionsReturn=new LongClickOptions<TDB, TAdapter, TArrayList, TItem, TControl>();
		fillOptions(optionsReturn, selectedItemContextMenu);
		return optionsReturn;
	}
	public abstract void fillOptions(LongClickOptions<TDB, TAdapter, TArrayList, TItem, TControl> optionsReturn, TItem selectedItemContextMenu);
	
	

}
