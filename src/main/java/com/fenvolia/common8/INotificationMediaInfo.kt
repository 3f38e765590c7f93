/*
 * Read-only view of media playback state and track metadata. It adds a trackString summary built
 * from the package, track name, artist and album.
 */
package com.fenvolia.common8

import com.fenvolia.common.isNotNullOrEmpty
import com.fenvolia.common.removeNull

interface INotificationMediaInfo {
    val isPlaying: Boolean
    val playbackStateString: String?
    val art: String?
    val artist: String?
    val trackName: String?
    val album: String?
    val packageName: String?
    val duration: Long?
    val year: Long?
    val rating0To100: Int?
    val genre: String?
    val track_number: Int?
    val num_tracks: Int?
    val queueTitles: Array<out String?>?
    val queueIcons: Array<out String?>?

    val trackString: String
        get() {
            // When removeNull gives null, the name falls back to "unknown". Artist and album are
            // appended after " - " only when non-empty, so package p, name X, artist Y and no
            // album give "p - X - Y".
            var trackName = this.trackName.removeNull("-") ?: "unknown"
            val artist = this.artist.removeNull("-")
            val album = this.album.removeNull("-")
            if (artist.isNotNullOrEmpty())
                trackName = trackName + " - " + artist
            if (album.isNotNullOrEmpty())
                trackName = trackName + " - " + album
            return packageName + " - " + trackName
        }
}
