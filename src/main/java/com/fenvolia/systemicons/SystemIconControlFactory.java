/*
 * Creates a row control for each icon and marks as checked each row whose icon name equals the
 * stored selected name.
 */
package com.fenvolia.systemicons;

import android.app.Activity;

import com.fenvolia.common.adapter.IArrayListAdapter;
import com.fenvolia.common.control.ArrayListAdapterControlFactory;

public class SystemIconControlFactory implements
		ArrayListAdapterControlFactory<SystemIconControl, SystemIcon, SystemIcons> {
	private String selectedIcon;
	@Override
	public SystemIconControl create(Activity context, SystemIcon item, IArrayListAdapter<SystemIcons, SystemIcon> adapter) {
		SystemIconControl control = new SystemIconControl(context,item,adapter);
		// The comparison is by exact, case-sensitive name. selectedIcon must be non-null before
		// create runs, because equals is called on it. If names repeat, several rows start
		// checked.
		if (this.selectedIcon.equals(item.getResName()))
			control.setSelectedIcon(true);

		return control;
	}
	
	public SystemIconControlFactory(String selectedIcon) {
		super();
		this.selectedIcon = selectedIcon;
	}

	public String getSelectedIcon() {
		return selectedIcon;
	}
	public void setSelectedIcon(String selectedIcon) {
		this.selectedIcon = selectedIcon;
	}

}
