/*
 * Background job, queued with priority 1, that calls deleteOldLogs on the shared LogDB helper.
 */
package com.fenvolia.log;

import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.fenvolia.common.App;
import com.fenvolia.common.jobs.JobBase;

public class JobDeleteOldLogs extends JobBase {

	public JobDeleteOldLogs() {
		super(new Params(1));
	}

	@Override
	public void onAdded() {
	}

	@Override
	public void onRun() throws Throwable {
		LogDB.getHelper(App.getContext()).deleteOldLogs();
	}

	@Override
	protected void onCancel(int cancelReason, Throwable throwable) {
	}

	/**
	 * Any throwable cancels the job at once, so it is never retried.
	 */
	@Override
	protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
		return RetryConstraint.CANCEL;
	}

}
