/*
 * Chooses one media session from those visible through the app's notification listener, then
 * reports its now-playing details and progress and sends it transport commands. current, progress
 * and the three transport commands each call controllers(), which also records whether session
 * access is denied, reconnecting or ready, and throttles rebind requests; access() reports that
 * recorded value. Artwork comes from metadata bitmaps first; a URI-only artwork is decoded on a
 * single background thread, so the first call gets no art and a later call reads the one cached
 * bitmap. Commands use transport controls when the session advertises the action, otherwise
 * media-button key events, and with no session they open a music app chooser.
 */
package com.elmedor.korelauncher.notif

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.AudioManager
import android.media.MediaMetadata
import android.media.session.MediaController
import android.media.session.MediaSessionManager
import android.media.session.PlaybackState
import android.net.Uri
import android.os.SystemClock
import android.view.KeyEvent
import androidx.core.content.ContextCompat
import com.elmedor.korelauncher.R
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors

/**
 * Picks the media controller to show and decodes its artwork off the
 * caller's thread.
 */
object MediaNowPlaying {
    /**
     * READY is also the starting value, so access() reports READY before any session query has
     * run, as long as listener access is granted.
     */
    enum class Access { DENIED, RECONNECTING, READY }

    /**
     * Minimum gap between rebind requests; e.g. a request sent at 10000 ms uptime blocks one at
     * 14000 ms but allows one at 15500 ms.
     */
    private const val REBIND_THROTTLE_MS = 5_000L

    /**
     * Uptime of the last rebind request; zero until one is sent.
     */
    @Volatile private var lastRebindRequest = 0L
    /**
     * Written only by controllers(), so it reflects the most recent session query.
     */
    @Volatile private var lastAccess = Access.READY

    /**
     * A single worker runs decodes one at a time; the daemon flag keeps it from holding the
     * process open.
     */
    private val artworkExecutor = Executors.newSingleThreadExecutor { runnable ->
        Thread(runnable, "KoreMediaArtwork").apply { isDaemon = true }
    }
    /**
     * URIs queued or decoding; add() returning false stops a second submission of the same URI.
     */
    private val artworkInFlight = ConcurrentHashMap.newKeySet<String>()
    /**
     * Single-entry cache: only the latest decoded artwork is kept, and its key and bitmap are
     * written together under the object's lock.
     */
    @Volatile private var cachedArtworkKey: String? = null
    @Volatile private var cachedArtwork: Bitmap? = null
    /**
     * A URI whose decode failed is not tried again until some other URI decodes successfully and
     * clears this.
     */
    @Volatile private var failedArtworkKey: String? = null

    /** The user's chosen default music app, or empty when none has been picked. */
    @Volatile
    var preferredApp: String = ""

    /**
     * Permission is checked on every call, so a revoked grant shows DENIED even while lastAccess
     * still says READY.
     */
    fun access(context: Context): Access {
        if (!NotificationBadges.isAccessGranted(context)) return Access.DENIED
        return lastAccess
    }

    fun current(context: Context): NowPlaying? {
        val controller = controller(context) ?: return null
        val metadata = controller.metadata ?: return null
        // ifBlank returns from current itself, so a session without a title yields null rather
        // than an empty card.
        val title = metadataTitle(metadata).ifBlank { return null }
        // Artist may stay null when neither key is set.
        val artist = metadata.getString(MediaMetadata.METADATA_KEY_ARTIST)
            ?: metadata.getString(MediaMetadata.METADATA_KEY_DISPLAY_SUBTITLE)
        // The URI source is last and asynchronous, so it yields null until a background decode has
        // filled the cache.
        val art = metadata.getBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART)
            ?: metadata.getBitmap(MediaMetadata.METADATA_KEY_ART)
            ?: metadata.getBitmap(MediaMetadata.METADATA_KEY_DISPLAY_ICON)
            ?: artworkFromUri(context, metadataArtworkUri(metadata))
        val playing = isActivePlayback(controller.playbackState)
        return NowPlaying(
            title,
            artist,
            controller.packageName,
            playing,
            art
        )
    }

    fun openMusicApp(context: Context, packageName: String?) {
        // A null or blank package skips the preferred app too and goes straight to the chooser.
        if (packageName.isNullOrBlank()) {
            showMusicAppChooser(context)
            return
        }
        // Try the app the user picked as their default music app first, then
        // the currently-playing package.
        val targets = listOf(preferredApp, packageName)
            .mapNotNull { it?.takeIf(String::isNotBlank) }
            .distinct()
        val pm = context.packageManager
        for (target in targets) {
            val launch = pm.getLaunchIntentForPackage(target)
                ?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                ?: continue
            // A launch that throws moves on to the next target instead of failing.
            if (runCatching { context.startActivity(launch) }.isSuccess) return
        }
        // Neither app could be opened: hand the user the system's music-app chooser.
        showMusicAppChooser(context)
    }

    fun progress(context: Context): Float? {
        val controller = controller(context) ?: return null
        val metadata = controller.metadata ?: return null
        val duration = metadata.getLong(MediaMetadata.METADATA_KEY_DURATION)
        val state = controller.playbackState ?: return null
        // A missing duration key reads as 0, so unknown length gives null.
        if (duration <= 0L) return null
        // While paused, the reported position is used as is; while playing it is extrapolated,
        // e.g. position 60000 ms updated 2000 ms ago at speed 1.0 gives 62000, which over 240000
        // ms is about 0.258.
        val elapsed = state.position.let { position ->
            if (!isActivePlayback(state) || state.lastPositionUpdateTime <= 0L) position else {
                // coerceAtLeast keeps an update time later than now from moving the position
                // backwards.
                val update = SystemClock.elapsedRealtime() - state.lastPositionUpdateTime
                position + (update.coerceAtLeast(0L) * state.playbackSpeed).toLong()
            }
        }
        // Clamped so extrapolation past the end shows as full.
        return (elapsed.toFloat() / duration.toFloat()).coerceIn(0f, 1f)
    }

    fun skipNext(context: Context) {
        // With no session, openMusicApp with null opens the music app chooser.
        val controller = controller(context) ?: return openMusicApp(context, null)
        // Key events are the fallback both when the action is not advertised and when the
        // transport call throws.
        if (supports(controller.playbackState, PlaybackState.ACTION_SKIP_TO_NEXT)) {
            runCatching { controller.transportControls.skipToNext() }
                .onFailure { dispatchMediaButton(context, controller, KeyEvent.KEYCODE_MEDIA_NEXT) }
        } else {
            dispatchMediaButton(context, controller, KeyEvent.KEYCODE_MEDIA_NEXT)
        }
    }

    fun skipPrevious(context: Context) {
        val controller = controller(context) ?: return openMusicApp(context, null)
        if (supports(controller.playbackState, PlaybackState.ACTION_SKIP_TO_PREVIOUS)) {
            runCatching { controller.transportControls.skipToPrevious() }
                .onFailure {
                    dispatchMediaButton(context, controller, KeyEvent.KEYCODE_MEDIA_PREVIOUS)
                }
        } else {
            dispatchMediaButton(context, controller, KeyEvent.KEYCODE_MEDIA_PREVIOUS)
        }
    }

    /** @return `true` when a specific playback action was dispatched. */
    fun togglePlayPause(context: Context): Boolean {
        // Returns false when there is no session; otherwise true from a transport call or the
        // result of dispatchMediaButton.
        val controller = controller(context) ?: run {
            openMusicApp(context, null)
            return false
        }
        val state = controller.playbackState
        // An active state picks pause; any other state, including none, picks play.
        return if (isActivePlayback(state)) {
            if (supports(state, PlaybackState.ACTION_PAUSE)) {
                runCatching {
                    controller.transportControls.pause()
                    true
                }.getOrElse {
                    dispatchMediaButton(context, controller, KeyEvent.KEYCODE_MEDIA_PAUSE)
                }
            } else if (supports(state, PlaybackState.ACTION_PLAY_PAUSE)) {
                dispatchMediaButton(context, controller, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)
            } else {
                dispatchMediaButton(context, controller, KeyEvent.KEYCODE_MEDIA_PAUSE)
            }
        } else if (supports(state, PlaybackState.ACTION_PLAY)) {
            runCatching {
                controller.transportControls.play()
                true
            }.getOrElse {
                dispatchMediaButton(context, controller, KeyEvent.KEYCODE_MEDIA_PLAY)
            }
        } else if (supports(state, PlaybackState.ACTION_PLAY_PAUSE)) {
            dispatchMediaButton(context, controller, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)
        } else {
            dispatchMediaButton(context, controller, KeyEvent.KEYCODE_MEDIA_PLAY)
        }
    }

    /**
     * A null state supports nothing, sending callers down the key-event path.
     */
    private fun supports(state: PlaybackState?, action: Long): Boolean =
        state != null && state.actions and action != 0L

    /**
     * Sets lastAccess to DENIED without permission, READY after a successful query and
     * RECONNECTING on SecurityException; a missing manager or other RuntimeException leaves it
     * unchanged.
     */
    private fun controllers(context: Context): List<MediaController> {
        if (!NotificationBadges.isAccessGranted(context)) {
            lastAccess = Access.DENIED
            return emptyList()
        }
        val manager = ContextCompat.getSystemService(context, MediaSessionManager::class.java)
            ?: return emptyList()
        val component = ComponentName(context.applicationContext, KoreNotificationListener::class.java)
        return try {
            manager.getActiveSessions(component).also { lastAccess = Access.READY }
        } catch (e: SecurityException) {
            // The listener binding went stale; ask for a rebind, at most once per throttle window.
            lastAccess = Access.RECONNECTING
            val now = SystemClock.elapsedRealtime()
            if (now - lastRebindRequest > REBIND_THROTTLE_MS) {
                lastRebindRequest = now
                NotificationBadges.requestRebind(context)
            }
            emptyList()
        } catch (e: RuntimeException) {
            emptyList()
        }
    }

    /**
     * Priority: playing with a title, then any with a title, then playing, then the first session;
     * e.g. a paused titled session wins over a playing untitled one.
     */
    private fun controller(context: Context): MediaController? {
        val sessions = controllers(context)
        return sessions.firstOrNull { controller ->
            isActivePlayback(controller.playbackState) && controllerHasDisplayableMetadata(controller)
        }
            ?: sessions.firstOrNull(::controllerHasDisplayableMetadata)
            ?: sessions.firstOrNull { controller ->
                isActivePlayback(controller.playbackState)
            }
            ?: sessions.firstOrNull()
    }

    private fun controllerHasDisplayableMetadata(controller: MediaController): Boolean {
        val metadata = controller.metadata ?: return false
        return metadataTitle(metadata).isNotBlank()
    }

    /**
     * Transitional states count as active, so buffering shows pause and progress keeps
     * extrapolating.
     */
    private fun isActivePlayback(state: PlaybackState?): Boolean {
        return when (state?.state) {
            PlaybackState.STATE_PLAYING,
            PlaybackState.STATE_FAST_FORWARDING,
            PlaybackState.STATE_REWINDING,
            PlaybackState.STATE_BUFFERING,
            PlaybackState.STATE_CONNECTING,
            PlaybackState.STATE_SKIPPING_TO_QUEUE_ITEM,
            PlaybackState.STATE_SKIPPING_TO_NEXT,
            PlaybackState.STATE_SKIPPING_TO_PREVIOUS -> true
            else -> false
        }
    }

    /**
     * Returns the first non-blank value of the three URI keys, in the listed order.
     */
    private fun metadataArtworkUri(metadata: MediaMetadata): String? =
        sequenceOf(
            MediaMetadata.METADATA_KEY_ALBUM_ART_URI,
            MediaMetadata.METADATA_KEY_ART_URI,
            MediaMetadata.METADATA_KEY_DISPLAY_ICON_URI
        ).mapNotNull { metadata.getString(it)?.takeIf(String::isNotBlank) }.firstOrNull()

    /**
     * Empty when neither title key is set, so callers test for blank.
     */
    private fun metadataTitle(metadata: MediaMetadata): String =
        metadata.getString(MediaMetadata.METADATA_KEY_TITLE)
            ?: metadata.getString(MediaMetadata.METADATA_KEY_DISPLAY_TITLE)
            ?: ""

    @Suppress("DEPRECATION")
    private fun dispatchMediaButton(context: Context, controller: MediaController, keyCode: Int): Boolean {
        // Send the key to the controller first; if it handles neither event,
        // route the same key through AudioManager.
        val down = KeyEvent(KeyEvent.ACTION_DOWN, keyCode)
        val up = KeyEvent(KeyEvent.ACTION_UP, keyCode)
        // Both down and up are sent to the controller before checking either result.
        val controllerDown = runCatching { controller.dispatchMediaButtonEvent(down) }.getOrDefault(false)
        val controllerUp = runCatching { controller.dispatchMediaButtonEvent(up) }.getOrDefault(false)
        if (controllerDown || controllerUp) return true

        val audio = ContextCompat.getSystemService(context, AudioManager::class.java) ?: return false
        return runCatching {
            audio.dispatchMediaKeyEvent(down)
            audio.dispatchMediaKeyEvent(up)
            true
        }.getOrDefault(false)
    }

    private fun artworkFromUri(context: Context, uriText: String?): Bitmap? {
        val key = uriText?.takeIf(String::isNotBlank) ?: return null
        // Reading under the same lock as the writer keeps key and bitmap matched.
        synchronized(this) { if (cachedArtworkKey == key) return cachedArtwork }
        // Returning null here means no art yet, not a permanent absence.
        if (failedArtworkKey == key || !artworkInFlight.add(key)) return null
        // The application context keeps the background task from holding the caller's context.
        val appContext = context.applicationContext
        // The caller is not notified; a later current() call picks the bitmap up from the cache.
        artworkExecutor.execute {
            val decoded = runCatching {
                decodeBoundedArtwork(appContext, Uri.parse(key))
            }.getOrNull()
            if (decoded != null) {
                synchronized(this) {
                    cachedArtwork = decoded
                    cachedArtworkKey = key
                }
                // Success clears the failure marker, so a URI that failed earlier may be tried
                // again.
                failedArtworkKey = null
            } else {
                failedArtworkKey = key
            }
            // Removed only after the cache is written, so a concurrent caller hits the cache
            // rather than resubmitting.
            artworkInFlight.remove(key)
        }
        return null
    }

    private fun decodeBoundedArtwork(context: Context, uri: Uri): Bitmap? {
        // The first pass reads only the dimensions, allocating no pixels.
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        context.contentResolver.openInputStream(uri)?.use {
            BitmapFactory.decodeStream(it, null, bounds)
        }
        // An unreadable stream or a non-image leaves the bounds unset, giving null without a
        // second open.
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null
        val maxDimension = maxOf(bounds.outWidth, bounds.outHeight)
        var sample = 1
        // Doubles the sample until the longest side fits in 1024 px; e.g. 3000 px gives sample 4,
        // decoding at 750 px.
        while (maxDimension / sample > 1_024) sample *= 2
        val options = BitmapFactory.Options().apply {
            inSampleSize = sample
            inPreferredConfig = Bitmap.Config.ARGB_8888
        }
        // The stream is reopened because the bounds pass consumed the first one.
        return context.contentResolver.openInputStream(uri)?.use {
            BitmapFactory.decodeStream(it, null, options)
        }
    }

    private fun showMusicAppChooser(context: Context) {
        // Main-action intent in the music category, so the chooser lists music apps.
        val musicApps = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_APP_MUSIC)
        val chooser = Intent.createChooser(
            musicApps,
            context.getString(R.string.music_app_chooser_title)
        ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // A failure to start the chooser is ignored.
        runCatching { context.startActivity(chooser) }
    }
}
