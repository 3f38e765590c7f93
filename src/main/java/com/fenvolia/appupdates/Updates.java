/*
 * Wraps the parsed list of update items and forwards execute and discard calls to it. When the
 * list is absent, both calls do nothing.
 */
package com.fenvolia.appupdates;

import android.content.Context;

public class Updates {
	private UpdatesItems items;

	public UpdatesItems getItems() {
		return items;
	}

	public void setItems(UpdatesItems items) {
		this.items = items;
	}
	public void executeUpdates(Context c, int latestVersion) {
		if (getItems() != null)
			getItems().executeUpdates(c, latestVersion);

	}

	public void discardOldUpdates(Context c, int latestVersion) {
		if (getItems() != null)
			getItems().discardOldUpdates(c, latestVersion);

	}
}
