/*
 * Wraps a status bar notification to read media playback details and to send transport commands
 * through the media session the notification carries. The session token is taken from the
 * notification extras and turned into a MediaController. The controller's metadata, queue and
 * transport controls are cached on first access, while playback state is re-read on every access.
 * Getters turn metadata fields into nullable strings or numbers, resolve art to a URI, and map
 * ratings to and from a 0–100 scale. Every command method goes through the nullable controls, so
 * each one does nothing when the notification has no session token.
 */
package com.fenvolia.common8

import android.app.Notification
import android.content.Context
import android.graphics.Bitmap
import android.media.MediaMetadata
import android.media.Rating
import android.media.session.MediaController
import android.media.session.MediaSession
import android.media.session.PlaybackState
import android.os.Build
import android.os.Bundle
import android.service.notification.StatusBarNotification
import com.fenvolia.common.hasExtra
import com.fenvolia.common.isMediaNotification
import com.fenvolia.common.web.getBitmap
import com.fenvolia.common.web.getCacheUri

class NotificationMediaInfo(val context: Context, val notification: StatusBarNotification) :
    INotificationMediaInfo {
    /**
     * The safe cast gives null for a missing or wrongly typed extra, and that null then makes
     * controller, metadata, queue and controls all null.
     */
    private val sessionToken by lazy { notification.notification?.extras?.get(Notification.EXTRA_MEDIA_SESSION) as? MediaSession.Token }
    private val controller by lazy { sessionToken?.let { MediaController(context, it) } }
    /**
     * Metadata is read once per instance and kept, so later track changes are not seen here;
     * playbackState below asks the controller each time instead.
     */
    private val metadata: MediaMetadata? by lazy { controller?.metadata }
    private val queue by lazy { controller?.queue }
    private val controls by lazy { controller?.transportControls }
    override fun toString(): String {
        return trackString
    }

    val isMediaNotification get() = notification.isMediaNotification()
    val hasMediaInfo get() = notification.hasExtra(Notification.EXTRA_MEDIA_SESSION)
    private val playbackState get() = controller?.playbackState
    val media_id get() = metadata?.getText(MediaMetadata.METADATA_KEY_MEDIA_ID)?.toString()
    override val packageName get() = notification.packageName
    override val trackName get() = metadata?.getText(MediaMetadata.METADATA_KEY_TITLE)?.toString()
    override val album get() = metadata?.getText(MediaMetadata.METADATA_KEY_ALBUM)?.toString()
    override val artist get() = metadata?.getText(MediaMetadata.METADATA_KEY_ARTIST)?.toString()
    private val notificationIconBelowMarshmallow get() = notification.notification?.extras?.get(Notification.EXTRA_LARGE_ICON) as? Bitmap
    /**
     * Below M only the legacy bitmap extra is read; from M on the large Icon is loaded as a
     * drawable and converted, falling back to the bitmap extra if that yields null.
     */
    private val notificationIcon
        get() = if (Api.isBelow(Build.VERSION_CODES.M)) {
            notificationIconBelowMarshmallow
        } else {
            notification.notification?.getLargeIcon()?.loadDrawable(context)?.getBitmap()
                ?: notificationIconBelowMarshmallow
        }
    // Prefers an art URI from the metadata, otherwise caches the art bitmap and uses its URI
    override val art: String? by lazy {
        // Because art is lazy, a fallback bitmap is written to the cache at most once per
        // instance; URI keys are tried in the listed order, display icon first.
        getUriBitmap(
            MediaMetadata.METADATA_KEY_DISPLAY_ICON_URI,
            MediaMetadata.METADATA_KEY_ART_URI,
            MediaMetadata.METADATA_KEY_ALBUM_ART_URI
        ) ?: artBitmap?.let { it.getCacheUri(context, folder = "notifications").toString() }
    }
    /**
     * Fallback order is art, album art, display icon, then the notification's large icon, so a
     * session without art bitmaps still shows the app-provided icon.
     */
    private val artBitmap: Bitmap? by lazy {
        metadata?.getBitmap(MediaMetadata.METADATA_KEY_ART)
            ?: metadata?.getBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART)
            ?: metadata?.getBitmap(MediaMetadata.METADATA_KEY_DISPLAY_ICON)
            ?: notificationIcon
    }

    val isPlayingString get() = isPlaying.toString()
    /**
     * False as well when there is no controller or no playback state.
     */
    override val isPlaying get() = playbackState?.state == PlaybackState.STATE_PLAYING
    /**
     * Null when there is no playback state; any state code not listed maps to "unknown".
     */
    override val playbackStateString
        get() = playbackState?.state?.let {
            when (it) {
                PlaybackState.STATE_NONE -> "none"
                PlaybackState.STATE_STOPPED -> "stopped"
                PlaybackState.STATE_PAUSED -> "paused"
                PlaybackState.STATE_PLAYING -> "playing"
                PlaybackState.STATE_FAST_FORWARDING -> "fast forwarding"
                PlaybackState.STATE_REWINDING -> "rewinding"
                PlaybackState.STATE_BUFFERING -> "buffering"
                PlaybackState.STATE_ERROR -> "error"
                PlaybackState.STATE_CONNECTING -> "connecting"
                PlaybackState.STATE_SKIPPING_TO_PREVIOUS -> "skipping to previous"
                PlaybackState.STATE_SKIPPING_TO_NEXT -> "skipping to next"
                PlaybackState.STATE_SKIPPING_TO_QUEUE_ITEM -> "skipping to queue item"
                else -> "unknown"
            }
        }
    val playbackPosition get() = playbackState?.position?.toString()
    override val duration get() = metadata?.getLong(MediaMetadata.METADATA_KEY_DURATION)
    val playbackPositionUpdateTime get() = playbackState?.lastPositionUpdateTime?.toString()
    /**
     * Returns the first key whose string value is non-null, or null when metadata is absent or
     * none of the keys is set.
     */
    private fun getUriBitmap(vararg keys: String) =
        keys.firstNotNullOfOrNull { metadata?.getString(it) }
    val albumArtist get() = metadata?.getText(MediaMetadata.METADATA_KEY_ALBUM_ARTIST)?.toString()
    val author get() = metadata?.getText(MediaMetadata.METADATA_KEY_AUTHOR)?.toString()
    val compilation get() = metadata?.getText(MediaMetadata.METADATA_KEY_COMPILATION)?.toString()
    val composer get() = metadata?.getText(MediaMetadata.METADATA_KEY_COMPOSER)?.toString()
    val date get() = metadata?.getText(MediaMetadata.METADATA_KEY_DATE)?.toString()
    val disc_number get() = metadata?.getLong(MediaMetadata.METADATA_KEY_DISC_NUMBER)?.toString()
    val display_description get() = metadata?.getText(MediaMetadata.METADATA_KEY_DISPLAY_DESCRIPTION)?.toString()
    val display_subtitle get() = metadata?.getText(MediaMetadata.METADATA_KEY_DISPLAY_SUBTITLE)?.toString()
    val display_title get() = metadata?.getText(MediaMetadata.METADATA_KEY_DISPLAY_TITLE)?.toString() ?: metadata?.getText(MediaMetadata.METADATA_KEY_TITLE)?.toString()
    override val genre get() = metadata?.getText(MediaMetadata.METADATA_KEY_GENRE)?.toString()
    val media_uri get() = metadata?.getText(MediaMetadata.METADATA_KEY_MEDIA_URI)
    override val num_tracks get() = metadata?.getLong(MediaMetadata.METADATA_KEY_NUM_TRACKS)?.toInt()
    val ratingString get() = rating0To100?.toString()
    /**
     * Star ratings are scaled by 100/base and truncated, e.g. 2 of 3 stars gives 2 × 33.33 =
     * 66.66, then 66. Heart and thumb map to 100 or 0, and percentage is truncated. A missing or
     * unrated rating, or an unknown style, gives null.
     */
    override val rating0To100: Int?
        get() {
            val rating = rating
            return if (rating == null || !rating.isRated) null else
                when (rating.ratingStyle) {
                    Rating.RATING_HEART -> if (rating.hasHeart()) 100 else 0
                    Rating.RATING_3_STARS -> rating.starRating.toPercentageInt(3)
                    Rating.RATING_4_STARS -> rating.starRating.toPercentageInt(4)
                    Rating.RATING_5_STARS -> rating.starRating.toPercentageInt(5)
                    Rating.RATING_PERCENTAGE -> rating.percentRating.toInt()
                    Rating.RATING_THUMB_UP_DOWN -> if (rating.isThumbUp) 100 else 0
                    else -> null
                }
        }
    val rating get() = metadata?.getRating(MediaMetadata.METADATA_KEY_USER_RATING)
    override val track_number get() = metadata?.getLong(MediaMetadata.METADATA_KEY_TRACK_NUMBER)?.toInt()
    val writer get() = metadata?.getText(MediaMetadata.METADATA_KEY_WRITER)?.toString()
    /**
     * MediaMetadata.getLong returns 0 for an absent key, so 0 is treated as no year.
     */
    override val year get() = metadata?.let { val year = it.getLong(MediaMetadata.METADATA_KEY_YEAR); if(year==0L) null else year }

    /**
     * The arrays keep the queue's order and length, with null entries where an item or field is
     * missing; these ids are the strings playQueueItem accepts.
     */
    val queueIds: Array<String?>? get() = queue?.map { it?.queueId?.toString()}?.toTypedArray()
    override val queueTitles: Array<String?>? get() = queue?.map { it?.description?.title?.toString()}?.toTypedArray()
    override val queueIcons: Array<String?>? get() = queue?.map { it?.description?.iconUri?.toString()}?.toTypedArray()

    fun pause() = controls?.pause()

    fun play() = controls?.play()
    fun skipNext() = controls?.skipToNext()
    fun skipPrevious() = controls?.skipToPrevious()
    fun stop() = controls?.stop()

    fun fastForward() = controls?.fastForward()
    fun rewind() = controls?.rewind()
    fun seek(ms: Long) = controls?.seekTo(ms)
    /**
     * The current rating is needed to learn the style, so nothing is sent when metadata has no
     * user rating. A null argument sends an unrated rating of the same style. For heart and thumb
     * any positive value counts as set. Stars are not rounded, e.g. 66 on 3 stars gives 66 / 33.33
     * = 1.98. Unknown styles send nothing.
     */
    fun setRating(zeroToOneHundred: Int?) {
        val rating = rating ?: return
        val ratingStyle = rating.ratingStyle
        val value = if(zeroToOneHundred == null) {
            controls?.setRating(Rating.newUnratedRating(ratingStyle))
            return
        } else when (ratingStyle) {
            Rating.RATING_HEART -> Rating.newHeartRating(zeroToOneHundred > 0)
            Rating.RATING_3_STARS -> Rating.newStarRating(ratingStyle, zeroToOneHundred.toStarRating(3))
            Rating.RATING_4_STARS -> Rating.newStarRating(ratingStyle, zeroToOneHundred.toStarRating(4))
            Rating.RATING_5_STARS -> Rating.newStarRating(ratingStyle, zeroToOneHundred.toStarRating(5))
            Rating.RATING_PERCENTAGE -> Rating.newPercentageRating(zeroToOneHundred.toFloat())
            Rating.RATING_THUMB_UP_DOWN -> Rating.newThumbRating(zeroToOneHundred > 0)
            else -> null
        } ?: return
        controls?.setRating(value)
    }
    /**
     * Uses the freshly read playback state; any state other than playing, such as paused,
     * buffering or none, leads to play.
     */
    fun pausePlay() {
        controls?.let {
            if (isPlaying) {
                it.pause()
            } else {
                it.play()
            }
        }
    }
    /**
     * Ids that don't parse as a Long are ignored without sending anything.
     */
    fun playQueueItem(queueId: String) {
        queueId.toLongOrNull()?.let { controls?.skipToQueueItem(it) }
    }
    /**
     * An empty extras bundle is passed, as for playSearch below.
     */
    fun playItem(mediaId: String) {
        controls?.playFromMediaId(mediaId, Bundle())
    }
    fun playSearch(search: String?) {
        controls?.playFromSearch(search, Bundle())
    }

    /**
     * Converts a star count on a base-star scale to 0–100, truncating toward zero.
     */
    private fun Float.toPercentageInt(base: Int) = (this * (100f / base)).toInt()
    /**
     * Inverse of toPercentageInt, e.g. 50 on 4 stars gives 50 / 25 = 2.0 stars.
     */
    private fun Int.toStarRating(base: Int) = (this / (100f / base))
}
