/*
 * Builds a preview bitmap for a background, either the system wallpaper or one frame from a video
 * URI, capped at 720×1280. Other background types, a blank source and any thrown error all give
 * null.
 */
package com.elmedor.korelauncher.ui.home

import android.app.WallpaperManager
import android.content.Context
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.Uri
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import com.elmedor.korelauncher.data.settings.BackgroundType

private suspend fun sampledPreview(
    backgroundType: BackgroundType,
    context: Context,
    source: String,
): ImageBitmap? = when (backgroundType) {
    BackgroundType.SYSTEM_WALLPAPER -> runCatching {
        WallpaperManager.getInstance(context).drawable
            ?.toImageBitmap(maxWidth = 720, maxHeight = 1_280)
    }.getOrNull()
    BackgroundType.VIDEO -> runCatching {
        if (source.isBlank()) {
            null
        } else {
            val retriever = MediaMetadataRetriever()
            try {
                retriever.setDataSource(context, Uri.parse(source))
                retriever.getFrameAtTime(
                    -1,
                    MediaMetadataRetriever.OPTION_CLOSEST_SYNC,
                )?.let { frame ->
                    val bounded = frame.bounded(maxWidth = 720, maxHeight = 1_280)
                    // Recycle only when bounded made a new copy, because recycling the same object
                    // would free the bitmap being returned.
                    if (bounded !== frame) frame.recycle()
                    bounded.asImageBitmap()
                }
            } finally {
                // This runs even when setDataSource throws, and runCatching then turns that error
                // into null.
                retriever.release()
            }
        }
    }.getOrNull()
    else -> null
}

/** This bitmap scaled down to fit [maxWidth] × [maxHeight], keeping its aspect; itself when it fits. */
private fun Bitmap.bounded(maxWidth: Int, maxHeight: Int): Bitmap {
    // For example, a 1920×1080 frame gives min(1, 0.375, 1.185) = 0.375, so it becomes 720×405.
    val scale = minOf(1f, maxWidth / width.toFloat(), maxHeight / height.toFloat())
    if (scale >= 1f) return this
    return Bitmap.createScaledBitmap(
        this,
        (width * scale).toInt().coerceAtLeast(1),
        (height * scale).toInt().coerceAtLeast(1),
        true,
    )
}
