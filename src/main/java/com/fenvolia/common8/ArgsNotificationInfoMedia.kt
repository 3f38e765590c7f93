/*
 * Holds track details, command strings and playback position for a media notification, and maps
 * itself to a NotificationInfoMedia extender.
 */
package com.fenvolia.common8

import android.media.session.PlaybackState

import com.fenvolia.common.App
import com.fenvolia.common.tasker.Command

class ArgsNotificationInfoMedia @JvmOverloads constructor(
        var trackName: String? = null,
        var albumName: String? = null,
        var artistName: String? = null,
        var iconUrl: String? = null,
        var playCommand: String? = null,
        var pauseCommand: String? = null,
        var previousCommand: String? = null,
        var nextCommand: String? = null,
        @Transient var sendCommand: (String?) -> Unit = { Command.sendCommandToAutoApps(App.getContext(), it) },
        var playbackState: Int = PlaybackState.STATE_PLAYING,
        var playbackPosition: Long = 0L,
        var playbackDuration: Long? = null
) : ArgsNotificationInfoExtender() {
    // Only STATE_PLAYING counts; paused, buffering or any other state gives false.
    val isPlaying get() = playbackState == PlaybackState.STATE_PLAYING

    override fun getExtender(notificationInfo: NotificationInfo) = NotificationInfoMedia(notificationInfo)

}
