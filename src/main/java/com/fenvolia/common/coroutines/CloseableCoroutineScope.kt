/*
 * A coroutine scope that can be closed like a stream: close cancels the whole context and with it
 * every child job. By default it runs on the main dispatcher under a SupervisorJob, so one failing
 * child doesn't cancel its siblings.
 */
package com.fenvolia.common.coroutines

import java.io.Closeable
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

class CloseableCoroutineScope constructor(context: CoroutineContext = SupervisorJob() + Dispatchers.Main): Closeable, CoroutineScope {
    /**
     * Keeps the SupervisorJob and only swaps the dispatcher.
     */
    constructor(dispatcher: CoroutineDispatcher): this(SupervisorJob() + dispatcher)
    override fun close() {
        coroutineContext.cancel()
    }

    override val coroutineContext: CoroutineContext = context
}
