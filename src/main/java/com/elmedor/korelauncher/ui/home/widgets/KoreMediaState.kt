package com.elmedor.korelauncher.ui.home.widgets

import com.elmedor.korelauncher.notif.NowPlaying

// ─── Shared media state ───────────────────────────────────────────

/**
 * Media state for media widgets.
 *
 * [reconnecting] = true means access was granted but the listener
 * service is still rebinding.
 */
data class KoreMediaState(
    val nowPlaying: NowPlaying?,
    val accessGranted: Boolean,
    val reconnecting: Boolean = false,
) {
    /** True when the user needs to grant Notification Access in settings. */
    val needsAccess: Boolean get() = !accessGranted
}
