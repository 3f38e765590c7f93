/*
 * Row view for one log entry: it inflates control_log, shows the date and message of the entry,
 * and shares the message when tapped.
 */
package com.fenvolia.log;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.fenvolia.common.R;
import com.fenvolia.common.Util;
import com.fenvolia.common.adapter.IArrayListAdapter;
import com.fenvolia.common.control.ArrayListAdapterControl;

public class LogControl extends ArrayListAdapterControl<Log, Logs, LogControl> {

	public LogControl(Activity context, Log log, IArrayListAdapter<Logs, Log> adapter) {
		super(context, log, adapter);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.control_log;
	}

	@Override
	public void populateControl(final Log log) {
		// The listener captures the log of this row, so a tap shares the message of that entry,
		// titled with the app name.
		setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Util.share(context, "Sharing Log", Util.getCurrentAppName()+" Log", log.getMessage());
			}
		});
		TextView textViewTime=(TextView)findViewById(R.id.textViewDate);
		TextView textViewMessage=(TextView)findViewById(R.id.textViewMessage);
		textViewTime.setText(log.getDate());
		textViewMessage.setText(log.getMessage());
	}

}
