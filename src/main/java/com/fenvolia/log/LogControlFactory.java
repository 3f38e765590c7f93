/*
 * Factory that LogAdapter calls to build one LogControl per log entry, passing along the activity
 * and the adapter.
 */
package com.fenvolia.log;

import android.app.Activity;

import com.fenvolia.common.adapter.IArrayListAdapter;
import com.fenvolia.common.control.ArrayListAdapterControlFactory;

public class LogControlFactory implements ArrayListAdapterControlFactory<LogControl,Log,Logs> {

	@Override
	public LogControl create(Activity context, Log log,
			IArrayListAdapter<Logs, Log> adapter) {
		return new LogControl(context, log, adapter);
	}

}
