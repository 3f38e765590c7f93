/*
 * Owns a background-priority HandlerThread and a Handler on its looper. Both are created when
 * handler is first read, which also marks the instance started. stop quits that thread and drops
 * the pair, so a later read starts a new one. A non-null callback receives each message's obj on
 * that thread.
 */
package com.fenvolia.common

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers

typealias HandlerHandleMessage<TMessage> = (message: TMessage) -> Unit

open class HandlerBackground<TMessage>(
    val name: String,
    val handleMessage: HandlerHandleMessage<TMessage>? = null
) {

    private var wasStarted = false
    /**
     * Invalidated by stop, so the next read of handler builds a fresh thread and handler.
     */
    private val threadAndHandler = lazyInvalidatable { ThreadAndHandler(fullName, handleMessage) }

    private val fullName get() = "handler${name}"
    val handler: Handler
        get() {
            wasStarted = true
            return threadAndHandler.value.handler
        }

    val looper: Looper get() = handler.looper
    val scheduler: Scheduler by lazy { AndroidSchedulers.from(looper) }

    fun stop() {
        if (!wasStarted) return
        // quitSafely lets messages that are already due finish before the looper ends; pending
        // delayed ones are dropped.
        threadAndHandler.value.handlerThread.quitSafely()
        threadAndHandler.invalidate()
    }

    fun sendMessage(obj: TMessage): Boolean {
        return handler.sendMessage(Message.obtain(handler, 0, obj))
    }

    private class ThreadAndHandler<TMessage>(
        val name: String,
        val handleMessage: HandlerHandleMessage<TMessage>?
    ) {
        val handlerThread by lazy {
            val threadVisible = HandlerThread(name, android.os.Process.THREAD_PRIORITY_BACKGROUND)
            threadVisible.start()
            threadVisible
        }
        val handler by lazy {
            when (handleMessage) {
                null -> Handler(handlerThread.looper)
                else -> object : Handler(handlerThread.looper) {
                    override fun handleMessage(msg: Message) {
                        // Runs on the background thread; obj is the value that was passed to
                        // sendMessage.
                        handleMessage.invoke(msg.obj as TMessage)
                    }
                }
            }
        }
    }
}
