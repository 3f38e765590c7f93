/*
 * Turns a NotificationInfo into a media-style notification backed by a MediaSession, and announces
 * track changes with music broadcasts. applySpecific builds metadata and a playback state from the
 * args. It registers a callback that turns transport buttons into args.sendCommand calls, then
 * links the session token to a MediaStyle. onNotify sends two broadcasts through notifyBroadcast.
 * The session comes from one lazily created provider that the whole process shares.
 */
package com.fenvolia.common8

import android.app.Notification
import android.content.Intent
import android.media.MediaMetadata
import android.media.session.MediaSession
import android.media.session.PlaybackState
import android.os.Bundle
import android.os.Handler
import com.fenvolia.common.R
import com.fenvolia.common.web.ImageManager
import com.fenvolia.reactive.rx.util.getInMain
import io.reactivex.Single
import java.util.Random

class NotificationInfoMedia(notificationInfo: NotificationInfo): NotificationInfoExtender<ArgsNotificationInfoMedia>(notificationInfo) {
    override val minApi = 21
    override fun applySpecific(builder: Notification.Builder, args: ArgsNotificationInfoMedia): NotificationExtenderResult {
        // Returns a false result without touching the builder when the notification is not set to
        // use media style.
        if (!notificationInfo.willUseMediaStyle()) return NotificationExtenderResult(false)

        val actionsToShowInMediaNotification = notificationInfo.actionsToShowInMediaNotification
        val image = ImageManager.getImage(context, args.iconUrl)
        val metadata = MediaMetadata.Builder()
                .putText(MediaMetadata.METADATA_KEY_TITLE, args.trackName)
                .putText(MediaMetadata.METADATA_KEY_ALBUM, args.albumName)
                .putText(MediaMetadata.METADATA_KEY_ALBUM_ARTIST, args.artistName)
                .putText(MediaMetadata.METADATA_KEY_ARTIST, args.artistName)
                .putBitmap(MediaMetadata.METADATA_KEY_ART, image)
                .putBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART, image)

        // Duration is put only when it is non-null, widened to Long.
        args.playbackDuration?.let { metadata.putLong(MediaMetadata.METADATA_KEY_DURATION, it.toLong()) }
        val playbackState = args.playbackState
        args.playbackPosition
        val controller = PlaybackState.Builder()
        controller.setActions(
            PlaybackState.ACTION_PLAY or
                    PlaybackState.ACTION_SKIP_TO_PREVIOUS or
                    PlaybackState.ACTION_PLAY_PAUSE or
                    PlaybackState.ACTION_STOP or
                    PlaybackState.ACTION_PAUSE or
                    PlaybackState.ACTION_SKIP_TO_NEXT
        )
        controller.setState(playbackState, 0, 1.0f)
        controller.addCustomAction(
            PlaybackState.CustomAction.Builder(
                "blblal",
                "Blal",
                R.drawable.content_new_dark
            ).build()
        )

        // setCallback replaces any callback set earlier on this session, so the latest args decide
        // which commands are sent.
        val mediaSession = mediaSessionProvider.provided.apply {
            // The callback has to be registered on the main thread
            getInMain {
                // Handler() binds to the looper of the calling thread, here the main thread, so
                // the callbacks are delivered there.
                setCallback(object : MediaSession.Callback() {
                    override fun onCustomAction(action: String, extras: Bundle?) {
                        args.sendCommand(action)
                    }
                    override fun onPlay() {
                        args.sendCommand(args.playCommand)
                    }
                    override fun onPause() {
                        args.sendCommand(args.pauseCommand)
                    }
                    override fun onSkipToNext() {
                        args.sendCommand(args.nextCommand)
                    }
                    override fun onSkipToPrevious() {
                        args.sendCommand(args.previousCommand)
                    }
                }, Handler())
                // The value of the Single is ignored; blockingGet only makes this thread wait
                // until the callback is registered, before metadata and state are set.
                Single.just("")
            }.blockingGet()

            setMetadata(metadata.build())
            setPlaybackState(controller.build())
            isActive = true
            setFlags(MediaSession.FLAG_HANDLES_MEDIA_BUTTONS or MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS)
        }
        // Spreads the indexes of the builder's actions that show in the collapsed view; MediaStyle
        // allows up to three.
        builder.setStyle(Notification.MediaStyle()
                .setShowActionsInCompactView(*actionsToShowInMediaNotification)
                .setMediaSession(mediaSession.sessionToken)
        )

        notificationInfo.setActionDelete(GenericActionStopMediaSession())
        return NotificationExtenderResult(true)
    }

    /**
     * Always sends a play-state broadcast, then a meta-changed broadcast if playing, or a
     * playback-complete broadcast if not.
     */
    override fun onNotify(args: ArgsNotificationInfoMedia) {
        notifyBroadcast(PLAYSTATE_CHANGED, args)
        notifyBroadcast(if (args.isPlaying) META_CHANGED else PLAYBACK_COMPLETE, args)
    }

    private fun notifyBroadcast(what: String, args: ArgsNotificationInfoMedia) {
        val intent = Intent(what)
        // Each broadcast gets a new random id, so the two sends for the same track carry different
        // ids.
        intent.putExtra("id", Random().nextInt())
        intent.putExtra("artist", args.artistName)
        intent.putExtra("album", args.albumName)
        intent.putExtra("track", args.trackName)
        intent.putExtra("playing", args.isPlaying)
        intent.putExtra("ListSize", 1)
        intent.putExtra("duration", args.playbackDuration)
        intent.putExtra("position", 1)
        context.sendBroadcast(intent)
    }

    /**
     * Action strings of the stock Android music player broadcasts, for receivers that listen for
     * them.
     */
    val META_CHANGED: String
        get() = "com.android.music.metachanged"
    val PLAYSTATE_CHANGED: String
        get() = "com.android.music.playstatechanged"
    val PLAYBACK_COMPLETE: String
        get() = "com.android.music.playbackcomplete"
    val QUEUE_CHANGED: String
        get() = "com.android.music.queuechanged"

}
