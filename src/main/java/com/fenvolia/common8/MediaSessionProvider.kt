/*
 * Keeps at most one MediaSession at a time. provided returns the current session or creates one,
 * and getNew always deactivates and releases the previous session before creating a new one.
 */
package com.fenvolia.common8

import android.media.session.MediaSession

import com.fenvolia.common.App

class MediaSessionProvider {
    private var mediaSession: MediaSession? = null
    fun getNew(): MediaSession {
        reset()
        mediaSession = MediaSession(App.getContext(), "AutoAppsMediaInfo")
        return mediaSession!!
    }

    fun reset() {
        mediaSession?.apply {
            isActive = false
            release()
        }
        mediaSession = null
    }

    val provided: MediaSession
        get() = mediaSession ?: getNew()
}
