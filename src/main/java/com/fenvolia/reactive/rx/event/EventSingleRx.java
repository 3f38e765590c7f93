/*
 * Narrows EventRx to a Single that takes the first value, then disposes the instance, which
 * completes the subject and unregisters it from the bus.
 */
package com.fenvolia.reactive.rx.event;

import io.reactivex.Single;

public class EventSingleRx<T> extends EventRx<T> {

    public static <T> Single<T> get(EventSingleRx<T> eventRx) {
        return EventRx.get(eventRx)
                .doAfterNext(t -> eventRx.dispose())
                .firstOrError();
    }
}
