package com.elmedor.korelauncher.notif

import android.graphics.Bitmap

/** A snapshot of whatever is currently playing. */
data class NowPlaying(
    val title: String,
    val artist: String?,
    val packageName: String,
    val isPlaying: Boolean,
    val art: Bitmap? = null,   // album art, if any
)
