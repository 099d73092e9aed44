/*
 * Snapshot for the music widget; the defaults mean no track, unknown progress and no access.
 */
package com.elmedor.korelauncher.ui.home

import com.elmedor.korelauncher.notif.NowPlaying

internal data class MusicWidgetState(
    val nowPlaying: NowPlaying? = null,
    val progress: Float? = null,
    val accessGranted: Boolean = false
)
