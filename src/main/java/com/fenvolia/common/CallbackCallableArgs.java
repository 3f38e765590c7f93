package com.fenvolia.common;

import java.util.concurrent.ExecutorService;

/**
 * Base of the arguments a CallbackCallable runs with: how long CallbackTask waits for the result
 * (null waits without limit) and the executor to run on (null uses the shared pool).
 */
public class CallbackCallableArgs {
    private Integer timeOutMillis;
    private ExecutorService executorService;

    public Integer getTimeOutMillis() {
        return timeOutMillis;
    }

    public void setTimeOutMillis(Integer timeOutMillis) {
        this.timeOutMillis = timeOutMillis;
    }

    public ExecutorService getExecutorService() {
        return executorService;
    }

    public void setExecutorService(ExecutorService executorService) {
        this.executorService = executorService;
    }
}
