/*
 * Base for job-queue jobs that lets subclasses post events to the default EventBus and turn a
 * possibly null throwable into message text.
 */
package com.fenvolia.common.jobs;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;

import org.greenrobot.eventbus.EventBus;

public abstract class JobBase extends Job {
    public JobBase(Params params) {
        super(params);
    }

    protected EventBus getEventBus() {
        return EventBus.getDefault();
    }

    protected void postEvent(Object event) {
        getEventBus().post(event);
    }

    protected String getErrorMessage(Throwable throwable) {
        return throwable == null ? "Unknown Error" : throwable.toString();
    }
}
