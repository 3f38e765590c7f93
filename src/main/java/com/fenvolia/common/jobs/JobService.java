/*
 * Scheduler service that lets the framework job scheduler run queued jobs by handing it the
 * app-wide JobManager.
 */
package com.fenvolia.common.jobs;

import com.birbit.android.jobqueue.JobManager;
import com.birbit.android.jobqueue.scheduling.FrameworkJobSchedulerService;
import com.fenvolia.common.App;

public class JobService extends FrameworkJobSchedulerService {
    @Override
    protected JobManager getJobManager() {
        return App.getJobManager();
    }
}
