/*
 * A persisted job that cancels the notification with the given id once the delay has passed.
 */
package com.fenvolia.common8;

import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.fenvolia.common.App;
import com.fenvolia.common.jobs.JobBase;

public class JobDimissNotification extends JobBase {
    private String id;

    public JobDimissNotification(long delay, String id) {
        // Keyed by the id, so at most one dismissal per notification is queued. The job persists
        // across restarts and waits delay milliseconds.
        super(new Params(1000001).singleInstanceBy(id).persist().delayInMs(delay));
        this.id = id;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        NotificationInfo.cancelNotification(App.getContext(), id);
    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {

    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        // A failed dismissal is dropped and never retried.
        return RetryConstraint.CANCEL;
    }
}
