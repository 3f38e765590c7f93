/*
 * Binds a Logs list to a ListView through the shared ArrayListAdapter, with one LogControl per
 * entry made by the given factory.
 */
package com.fenvolia.log;

import android.app.Activity;
import android.widget.ListView;

import com.fenvolia.common.adapter.ArrayListAdapter;
import com.fenvolia.common.control.ArrayListAdapterControlFactory;

public class LogAdapter extends ArrayListAdapter<Logs,Log,LogControl> {

	public LogAdapter(Activity activity, Logs logs, 
			ArrayListAdapterControlFactory<LogControl, Log, Logs> factory, ListView list) {
		super(activity, logs, factory, list);
	}

}
