/*
 * Generic action whose execute only calls reset on mediaSessionProvider and ignores the given
 * context.
 */
package com.fenvolia.common8

import android.content.Context

import com.fenvolia.common.genericactions.GenericAction

class GenericActionStopMediaSession : GenericAction() {
    override fun execute(context: Context) {
        mediaSessionProvider.reset()
    }
}
