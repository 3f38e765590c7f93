/*
 * Ties a menu item resource id to two optional callbacks: one run when the item is selected and
 * one run while the menu is prepared. prepare looks the item up in the given menu by its id and
 * passes the result to the prepare callback, which can change its icon, enabled state or
 * visibility. Either callback may be null; select and prepare then do nothing. The two-argument
 * constructor leaves the prepare callback null.
 */
package com.fenvolia.common8.activity;

import android.view.Menu;
import android.view.MenuItem;

import com.fenvolia.common.action.Action;

public class MenuOption {
	private int menuItemResId;
	private Action<MenuItem> onSelectedAction;
	private Action<MenuItem> onPrepareAction;

	public MenuOption(int menuItemResId, Action<MenuItem> onSelectedAction, Action<MenuItem> onPrepareAction) {
		super();
		this.menuItemResId = menuItemResId;
		this.onSelectedAction = onSelectedAction;
		this.onPrepareAction = onPrepareAction;
	}

	public MenuOption(int menuItemResId, Action<MenuItem> onSelectedAction) {
		this(menuItemResId, onSelectedAction, null);
	}

	public Action<MenuItem> getOnPrepareAction() {
		return onPrepareAction;
	}

	public void setOnPrepareAction(Action<MenuItem> onPrepareAction) {
		this.onPrepareAction = onPrepareAction;
	}

	public Action<MenuItem> getOnSelectedAction() {
		return onSelectedAction;
	}

	public void setOnSelectedAction(Action<MenuItem> onSelectedAction) {
		this.onSelectedAction = onSelectedAction;
	}

	public void select(MenuItem item) {
		if (getOnSelectedAction() != null)
			getOnSelectedAction().run(item);

	}

	public void prepare(Menu menu) {
		// menu.findItem returns null if the id is not in the inflated menu, and the callback then
		// receives null.
		if (getOnPrepareAction() != null)
			getOnPrepareAction().run(menu.findItem(menuItemResId));

	}

	public int getMenuItemResId() {
		return menuItemResId;
	}

	public void setMenuItemResId(int menuItemResId) {
		this.menuItemResId = menuItemResId;
	}

}
