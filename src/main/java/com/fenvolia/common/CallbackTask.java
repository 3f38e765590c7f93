/*
 * A FutureTask that runs a CallbackCallable on an executor and offers blocking getters that differ
 * in which failures they rethrow. execute submits the task to the executor from the arguments or
 * to a shared cached pool. getWithExceptions waits, with the optional timeout from the arguments,
 * and on failure calls setResult(null) so the worker's latch is released. The static helpers wrap
 * any action that is handed the CallbackCaller and must call setResult on it.
 */
package com.fenvolia.common;

import com.fenvolia.common.action.Action;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public abstract class CallbackTask<TArg extends CallbackCallableArgs, TProgress, TResult, TCallbackTask extends CallbackCallable<TArg, TProgress, TResult>> extends FutureTask<TResult> {


    private TCallbackTask callbackTask;
    private ExecutorService executor;

    /**
     * The action receives the caller and must call setResult on it; timeout is in milliseconds.
     * The result is cast unchecked to the caller's type.
     */
    public static <T> T getNoExceptionsStatic(int timeout, Action<CallbackFuncTask.CallbackCaller> action) {
        return (T) getCallbackFuncTask(timeout, action).getNoExceptions();
    }

    public static <T> T getWithExceptionsStatic(int timeout, Action<CallbackFuncTask.CallbackCaller> action) throws TimeoutException, ExecutionException {
        return (T) getCallbackFuncTask(timeout, action).getWithExceptions();
    }

    private static <T> CallbackFuncTask<T> getCallbackFuncTask(int timeout, Action<CallbackFuncTask.CallbackCaller> action) {
        CallbackFuncTask.CallbackFuncArguments<T> args = new CallbackFuncTask.CallbackFuncArguments<>(action);
        args.setTimeOutMillis(timeout);
        return new CallbackFuncTask<T>(new CallbackFuncTask.CallbackCaller(args));
    }

    /**
     * Created lazily and shared by every task whose arguments supply no executor; the synchronized
     * getter ensures only one pool is built.
     */
    private static ExecutorService executorService;

    private static synchronized ExecutorService getExecutorService() {
        if (executorService == null)
            executorService = Executors.newCachedThreadPool();
        return executorService;
    }

    public TResult getWithExceptions() throws ExecutionException, TimeoutException {
        // Rejected because get blocks until the callback fires or the timeout elapses.
        if (Util.isUIThread())
            throw new IllegalStateException("Can't run on UI thread");
        TArg arg = callbackTask.getArgs();
        try {
            // Each call submits the task again, but a FutureTask runs only once, so repeated calls
            // return the first outcome.
            execute();
            Integer timeOut = arg.getTimeOutMillis();
            TResult result = timeOut != null ? super.get(timeOut, TimeUnit.MILLISECONDS) : super.get();
            return result;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            finalizeWithCallbableError(arg);
            return null;
        } catch (ExecutionException e) {
            finalizeWithCallbableError(arg);
            throw e;
        } catch (TimeoutException e) {
            finalizeWithCallbableError(arg);
            throw e;
        }
    }

    /**
     * Counting the latch down lets the worker's call() finish instead of waiting forever after the
     * caller has given up.
     */
    public void finalizeWithCallbableError(TArg arg)
    {
        callbackTask.setResult(null);
    }

    /**
     * Turns execution failures and timeouts into null, but the IllegalStateException for the UI
     * thread still propagates.
     */
    public TResult getNoExceptions() {
        TResult result = null;
        try {
            result = getWithExceptions();
        } catch (ExecutionException | TimeoutException e) {
        }
        return result;
    }

    /**
     * Only TimeoutException propagates; an execution failure yields null.
     */
    public TResult getWithTimeout() throws TimeoutException {
        try {
            return getWithExceptions();
        } catch (ExecutionException e) {
        }
        return null;
    }

    protected TCallbackTask getCallbackTask() {
        return callbackTask;
    }

    public CallbackTask(TCallbackTask callbackTask) {
        super(callbackTask);
        this.callbackTask = callbackTask;
        // The executor is read from the arguments once, at construction; null means the shared
        // pool is used.
        this.executor = callbackTask.getArgs().getExecutorService();
    }

    public void execute() {
        if (executor==null)
            getExecutorService().execute(this);
        else
            executor.execute(this);
    }

    public static class CallbackFuncTask<T> extends CallbackTask<CallbackFuncTask.CallbackFuncArguments, Void, Object, CallbackFuncTask.CallbackCaller> {
        public CallbackFuncTask(CallbackCaller callbackTask) {
            super(callbackTask);
        }

        public static class CallbackCaller extends CallbackCallable<CallbackFuncArguments, Void, Object> {

            public CallbackCaller(CallbackFuncArguments args) {
                super(args);
            }

            @Override
            protected boolean doOnStart(CallbackFuncArguments args) throws Exception {
                // The action runs on the worker thread. Returning true makes call() wait until the
                // action, or something it triggers, calls setResult.
                args.action.run(this);
                return true;
            }
        }


        public static class CallbackFuncArguments<T> extends CallbackCallableArgs {
            public Action<CallbackCaller> action;

            public CallbackFuncArguments(Action<CallbackCaller> action) {
                this.action = action;
            }

        }
    }
}
