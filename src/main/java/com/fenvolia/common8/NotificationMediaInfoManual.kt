/*
 * Carries media playback details given directly as constructor values and exposes them through
 * INotificationMediaInfo; only packageName and isPlaying are required, and every other field
 * defaults to null.
 */
package com.fenvolia.common8

class NotificationMediaInfoManual(override val packageName: String, override val isPlaying: Boolean, override val trackName: String? = null, override val artist: String? = null, override val album: String? = null, override val art: String? = null, override val duration: Long? = null, override val playbackStateString: String? = null, override val genre: String? = null, override val track_number: Int? = null, override val num_tracks: Int? = null, override val rating0To100: Int? = null, override val queueTitles: Array<String>? = null, override val queueIcons: Array<String>? = null, override val year: Long? = null): INotificationMediaInfo {
    /**
     * Text form comes from trackString, defined by the interface.
     */
    override fun toString() = trackString
}
