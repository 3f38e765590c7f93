/*
 * Binds a SystemIcons list to a ListView and leaves per-row view creation to the given control
 * factory. It adds no behaviour of its own beyond fixing the generic types for icons.
 */
package com.fenvolia.systemicons;

import android.app.Activity;
import android.widget.ListView;

import com.fenvolia.common.adapter.ArrayListAdapter;
import com.fenvolia.common.control.ArrayListAdapterControlFactory;

public class SystemIconAdapter extends ArrayListAdapter<SystemIcons, SystemIcon, SystemIconControl> {

	public SystemIconAdapter(Activity context, SystemIcons iAllIpacks,
			ArrayListAdapterControlFactory<SystemIconControl, SystemIcon, SystemIcons> controlFactory, ListView listView) {
		super(context, iAllIpacks, controlFactory, listView);
	}

}
