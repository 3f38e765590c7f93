/*
 * Lazily creates a HandlerBackground on first access to handler, looper or scheduler. stop acts
 * only if one exists: it quits that thread and discards the instance, so later access builds
 * another.
 */
package com.fenvolia.common

import android.os.Handler
import android.os.Looper
import io.reactivex.Scheduler

open class LazyInvalidatableBackgroundHandler<TMessage>(name: String, handleMessage: HandlerHandleMessage<TMessage>?) :
    LazyInvalidatable<HandlerBackground<TMessage>>({ HandlerBackground<TMessage>(name, handleMessage) }) {

    val handler: Handler get() = value.handler
    val looper: Looper get() = value.looper
    val scheduler: Scheduler get() = value.scheduler
    fun stop() {
        if (!isInitialized()) return
        value.stop()
        invalidate()
    }

}
