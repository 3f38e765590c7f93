/*
 * Runs a prepared FileUpload as a queued job that requires the network. It posts a waiting event
 * on start and on each failure, and broadcasts either the upload result or the cancellation cause
 * under one action name. Failed runs are retried with exponential backoff from a 5-second base.
 */
package com.fenvolia.common.file;

import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.fenvolia.common.App;
import com.fenvolia.common.R;
import com.fenvolia.common.Util;
import com.fenvolia.common.jobs.JobBase;
import com.fenvolia.common.tasker.ActionFireResultPayload;

import org.greenrobot.eventbus.EventBus;

public class JobFileUpload extends JobBase {
    static public final String ACTION_FILEUPLOADEDFROMJOB = "FILEUPLOADEDFROMJOB";
    private FileUpload fileUpload;


    public JobFileUpload(FileUpload fileUpload) {
        // The job has priority 100 and waits until a network is available.
        super(new Params(100).requireNetwork());
        this.fileUpload = fileUpload;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        // This event is posted with uploadComplete true before the upload starts, while the retry
        // path posts it with false.
        EventBus.getDefault().post(new JobFileUploadEvent(App.getContext().getString(R.string.error_uploading_waiting), true));
        // The background-job flag on the upload's args is cleared before the upload runs inside
        // this job.
        ActionFireResultPayload result = fileUpload.uploadFile(fileUpload.getArgs().setDoInBackgroundJob(false));
        Util.reportAction(getApplicationContext(), ACTION_FILEUPLOADEDFROMJOB, result);
    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {
        Util.reportAction(getApplicationContext(), ACTION_FILEUPLOADEDFROMJOB, new ActionFireResultPayload(throwable));
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        EventBus.getDefault().post(new JobFileUploadEvent(App.getContext().getString(R.string.error_uploading_waiting), false));
        // The retry delay grows from 5000 ms as runCount rises.
        return RetryConstraint.createExponentialBackoff(runCount, 5*1000);
    }
}
