/*
 * A list of update items that can show its newest entry and prune entries already seen.
 */
package com.fenvolia.appupdates;

import android.content.Context;

import java.util.ArrayList;

public class UpdatesItems extends ArrayList<UpdatesItem> {

	private static final long serialVersionUID = 232663350814008413L;

	
	/**
	 * Runs only the last item in list order. The version argument plays no part, and an empty list
	 * does nothing.
	 */
	public void executeUpdates(Context c, int latestVersion) {
		int size = size();
		if (size>0){
			get(size-1).executeUpdate(c);
		}
	}

	/**
	 * With latestVersion 4, items of versions 3, 4 and 5 leave only 5. Items are gathered first
	 * and then removed in one call.
	 */
	public void discardOldUpdates(Context c, int latestVersion) {
		UpdatesItems itemsToRemove = new UpdatesItems();
		for (UpdatesItem item : this) {
			if (item.getVersion() <= latestVersion)
				itemsToRemove.add(item);
		}
		removeAll(itemsToRemove);
	}
}
