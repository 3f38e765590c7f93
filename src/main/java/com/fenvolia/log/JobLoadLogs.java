/*
 * Background job, priority 10, that posts LogsLoading when queued, then LogsLoaded carrying the
 * rows returned by LogDB.getLogs.
 */
package com.fenvolia.log;

import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.fenvolia.common.App;
import com.fenvolia.common.jobs.JobBase;

public class JobLoadLogs extends JobBase {

	public JobLoadLogs() {
		super(new Params(10));
	}

	@Override
	public void onAdded() {
		// Posted on enqueue, before the query runs.
		postEvent(new LogsLoading());
	}

	@Override
	public void onRun() throws Throwable {
		postEvent(new LogsLoaded(LogDB.getHelper(App.getContext()).getLogs()));
	}

	@Override
	protected void onCancel(int cancelReason, Throwable throwable) {

	}

	@Override
	protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
		return null;
	}

}
