/*
 * Bridges events into RxJava: each instance registers itself with the default EventBus when built,
 * onReceiveEvent pushes non-null values into a replay subject, and the Observable handed out by
 * get tears down the whole instance when its subscriber disposes.
 */
package com.fenvolia.reactive.rx.event;

import io.reactivex.Observable;
import io.reactivex.subjects.ReplaySubject;

import org.greenrobot.eventbus.EventBus;

public class EventRx<T> {
    /**
     * Replays every value received so far to each new subscriber, so values pushed before
     * subscription are still delivered.
     */
    ReplaySubject<T> publishSubject = ReplaySubject.create();
    private boolean isDisposed = false;

    public EventRx() {
        EventBus.getDefault().register(this);
    }

    public static <T> Observable<T> get(EventRx<T> eventRx){
        return eventRx.get();
    }

    private Observable<T> get() {
        return publishSubject.doOnDispose(this::dispose);
    }

    public void onReceiveEvent(T event) {
        if (event == null) return;
        publishSubject.onNext(event);
    }

    public boolean isDisposed() {
        return isDisposed;
    }

    public void setDisposed(boolean disposed) {
        isDisposed = disposed;
    }

    public void dispose() {
        publishSubject.onComplete();
        EventBus.getDefault().unregister(this);
        isDisposed = true;
    }
}
