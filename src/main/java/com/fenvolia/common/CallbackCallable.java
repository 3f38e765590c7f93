/*
 * Turns a callback-driven operation into a blocking Callable. call runs doOnStart; when that
 * returns true, it waits on a one-count latch until setResult, then runs doAfterWait. doOnEnd
 * always runs, and the stored result is returned.
 */
package com.fenvolia.common;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

public abstract class CallbackCallable<TArg extends CallbackCallableArgs, TProgress, TResult> implements Callable<TResult> {

    CountDownLatch countDownLatch;
    private TResult result;
    private TArg args;

    public CallbackCallable(TArg args) {
        this.args = args;
        countDownLatch = new CountDownLatch(1);
    }

    /**
     * The result is written before the countdown so the released thread sees it. Later calls
     * overwrite it, but the latch stays at zero.
     */
    public void setResult(TResult result) {
        this.result = result;
        countDownLatch.countDown();
    }

    protected abstract boolean doOnStart(TArg args) throws Exception;

    protected void doAfterWait(TArg args){}

    protected void doOnEnd(TArg args) {
    }

    @Override
    public TResult call() throws Exception {
        if (doOnStart(args)) {
            try {
                // This wait has no timeout of its own. The enclosing task bounds the caller, and
                // its error path calls setResult(null) to release this thread.
                countDownLatch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            doAfterWait(args);
        }
        doOnEnd(args);
        return result;
    }

    public TArg getArgs() {
        return args;
    }
}
