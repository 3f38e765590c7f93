/*
 * Thread that holds a permit from a semaphore supplied by the subclass, from the moment it starts
 * until a result is reported. get stores the callback and starts the thread; run only acquires a
 * permit. The subclass then calls finishGetting, which releases the permit and runs the callback
 * on the calling thread. The abstract counter methods only feed log lines.
 */
package com.fenvolia.common;

import android.content.Context;
import android.util.Log;

import com.fenvolia.common.action.Action;

import java.util.concurrent.Semaphore;

public abstract class AsyncGetter<T> extends Thread {
    protected Context context;

    public AsyncGetter(Context context) {
        this.context = context;
    }

    protected abstract String getGetterName();

    protected abstract int increaseCount();

    protected abstract int decreaseCount();

    protected abstract Semaphore getSemaphore();

    private Action<T> callbackGet;

    /**
     * Call once per instance: starting a Thread that has already been started throws
     * IllegalThreadStateException.
     */
    public void get(Action<T> whatToDoWhenTheGetterFinishes) {
        callbackGet = whatToDoWhenTheGetterFinishes;
        start();
    }

    @Override
    public void run() {
        // The thread ends once the permit is acquired; it only queues this getter behind others
        // that share the semaphore.
        lock();
    }

    public void finishGetting(T result) {
        // The permit is released before the callback runs, so a getter waiting on the same
        // semaphore can proceed meanwhile.
        unlock();
        callbackGet.run(result);
    }

    public void lock() {
        try {
            getSemaphore().acquire();
            Log.v("LOCK", "Lock " + getGetterName() + " Getter:" + increaseCount());
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void unlock() {
        Log.v("LOCK", "Unlock " + getGetterName() + " Getter:" + decreaseCount());
        getSemaphore().release();
    }
}
