/*
 * Runs a stored Runnable once after a fixed delay; every setRunnable call cancels the pending
 * countdown and restarts it, so only the last runnable runs if calls keep coming.
 */
package com.fenvolia.common;

import android.os.CountDownTimer;

public class RunnableTimer extends CountDownTimer {

    private Runnable runnable;

    public RunnableTimer(int millisInFuture) {
        super(millisInFuture, millisInFuture);
    }

    public void setRunnable(Runnable runnable) {
        cancel();
        this.start();
        this.runnable = runnable;
    }

    @Override
    public void onFinish() {
        if (runnable!=null) {
            runnable.run();
        }
    }

    @Override
    public void onTick(long millisUntilFinished) {

    }
}
