/*
 * Builds a Single for an EventBus event of type T by giving EventSingleRx.get a subscriber whose
 * background-thread handler passes events to the base handler.
 */
package com.fenvolia.reactive.rx.event

import io.reactivex.Single
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

inline fun <reified T : Any> waitForEvent(crossinline isValid: (T) -> Boolean): Single<T> {
    return EventSingleRx.get(object : EventSingleRx<T>() {
        @Subscribe(threadMode = ThreadMode.BACKGROUND)
        override fun onReceiveEvent(event: T) {
            // Events failing isValid return early and never reach the base handler.
            if (!isValid(event)) return
            super.onReceiveEvent(event)
        }
    })
}

inline fun <reified T : Any> waitForEvent(): Single<T> {
    return EventSingleRx.get(object : EventSingleRx<T>() {
        // Overridden only to carry @Subscribe, which EventBus looks for on the registered object's
        // class.
        @Subscribe(threadMode = ThreadMode.BACKGROUND)
        override fun onReceiveEvent(event: T) {
            super.onReceiveEvent(event)
        }
    })
}
