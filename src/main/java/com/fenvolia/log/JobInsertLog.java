/*
 * Background job that stores one log row with its category, then posts a NewLog event, which
 * ActivityLogTabs subscribes to in order to reload.
 */
package com.fenvolia.log;

import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.fenvolia.common.App;
import com.fenvolia.common.Util;
import com.fenvolia.common.jobs.JobBase;

import java.text.SimpleDateFormat;
import java.util.Date;

public class JobInsertLog extends JobBase {

	private final String message;
	private final String category;
	Date date;
	
	public JobInsertLog(String message, String category) {
		super(new Params(1));
		this.message = message;
		this.category = category;
		// Stamped at construction, so the stored time is when the message was queued, not when the
		// job runs.
		date = new Date();
	}

	@Override
	public void onAdded() {
	}

	@Override
	public void onRun() throws Throwable {
		LogDB logDB = LogDB.getHelper(App.getContext());
		// The format has fixed-width, zero-padded fields, so the text sort on date in LogDB
		// matches time order.
		logDB.insertLog(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(date), message, category);
		postEvent(new NewLog());
	}

	@Override
	protected void onCancel(int cancelReason, Throwable throwable) {
		String message = "Couldn't insert log";
		if (throwable!=null) {
			message+=": ";
			message+= throwable.toString();
		}
		Util.showToastWithIconShort(getApplicationContext(), message);
	}

	@Override
	protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
		// Failures retry after a delay that grows exponentially from 500 ms. Once the job is
		// cancelled, onCancel shows a toast with the error.
		return RetryConstraint.createExponentialBackoff(runCount, 500L);
	}

}
