/*
 * Produces a preview bitmap at most 540 px wide, keeping the aspect ratio, from the system
 * wallpaper or the first frame of a video background. Any other background type, a missing image
 * or any thrown error yields null.
 */
package com.elmedor.korelauncher.ui.settings

import android.app.WallpaperManager
import android.content.Context
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.Uri
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.core.graphics.drawable.toBitmap
import com.elmedor.korelauncher.data.settings.BackgroundType
import com.elmedor.korelauncher.data.settings.LauncherSettings
import kotlin.math.roundToInt

// Decodes a downscaled wallpaper preview for rememberDecodedWallpaper.
private class DecodedWallpaperLoader(
    private val settings: LauncherSettings,
    private val context: Context
) {
    suspend fun load(): ImageBitmap? {
        return runCatching {
            when (settings.backgroundType) {
                BackgroundType.SYSTEM_WALLPAPER -> {
                    val drawable = WallpaperManager.getInstance(context).drawable ?: return@runCatching null
                    // Drawables with no intrinsic size report -1, so the fallback dimensions keep
                    // the ratio math valid.
                    val width = drawable.intrinsicWidth.takeIf { it > 0 } ?: 1080
                    val height = drawable.intrinsicHeight.takeIf { it > 0 } ?: 2340
                    val targetWidth = minOf(540, width)
                    // Height follows the width scale: a 1080x2340 wallpaper becomes 540x1170. The
                    // result never drops below 1 px.
                    val targetHeight = ((height * targetWidth).toFloat() / width).roundToInt().coerceAtLeast(1)
                    drawable.toBitmap(targetWidth, targetHeight).asImageBitmap()
                }
                BackgroundType.VIDEO -> {
                    val retriever = MediaMetadataRetriever()
                    try {
                        retriever.setDataSource(context, Uri.parse(settings.backgroundSource))
                        // Asks for a frame near the start of the video and returns null when none
                        // can be extracted.
                        val source = retriever.getFrameAtTime(0) ?: return@runCatching null
                        val targetWidth = minOf(540, source.width)
                        val targetHeight = ((source.height * targetWidth).toFloat() / source.width).roundToInt().coerceAtLeast(1)
                        Bitmap.createScaledBitmap(source, targetWidth, targetHeight, true).asImageBitmap()
                    } finally {
                        // The release is wrapped so that a failure there cannot replace the
                        // decoded result or the original error.
                        runCatching { retriever.release() }
                    }
                }
                else -> null
            }
        }.getOrNull()
    }
}
