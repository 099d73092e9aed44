/*
 * Estimates background brightness. System wallpapers and videos are handled by
 * systemWallpaperLuminance and videoLuminance. Images are decoded at one sixteenth of each side
 * and sampled on a coarse grid. Any other type, or an image that fails to decode, uses the system
 * wallpaper value.
 */
package com.elmedor.korelauncher.data.settings

import android.graphics.BitmapFactory
import android.net.Uri

/**
 * Computes the average luminance of the source image at reduced resolution.
 * Returns 0..1 (0 = black, 1 = white); falls back to the system wallpaper's
 * luminance when no image can be decoded.
 */
suspend fun SettingsRepository.backgroundLuminanceOf(type: BackgroundType, source: String): Float? {
    if (type == BackgroundType.SYSTEM_WALLPAPER) {
        return systemWallpaperLuminance()
    }
    if (type == BackgroundType.VIDEO) {
        return videoLuminance(source)
    }
    val opts = BitmapFactory.Options().apply {
        inSampleSize = 16
    }
    val bmp = runCatching {
        when {
            type == BackgroundType.IMAGE && source.startsWith("builtin:") ->
                BuiltInWallpapers.resForSource(source)?.let {
                    BitmapFactory.decodeResource(context.resources, it, opts)
                }
            type == BackgroundType.IMAGE && source.startsWith("file://") -> {
                val path = Uri.parse(source).path ?: return@runCatching null
                BitmapFactory.decodeFile(path, opts)
            }
            type == BackgroundType.IMAGE && source.startsWith("content://") -> {
                context.contentResolver.openInputStream(Uri.parse(source))?.use {
                    BitmapFactory.decodeStream(it, null, opts)
                }
            }
            else -> null
        }
    }.getOrNull() ?: return systemWallpaperLuminance()
    // This aims for about 24 samples per axis. A 250x188 bitmap gives steps 10 and 7, so 25 by 27
    // points. Sides under 24 pixels use step 1.
    val stepX = (bmp.width / 24).coerceAtLeast(1)
    val stepY = (bmp.height / 24).coerceAtLeast(1)
    var sum = 0.0
    var count = 0
    for (x in 0 until bmp.width step stepX) {
        for (y in 0 until bmp.height step stepY) {
            val p = bmp.getPixel(x, y)
            val r = ((p shr 16) and 0xFF) / 255.0
            val g = ((p shr 8) and 0xFF) / 255.0
            val b = (p and 0xFF) / 255.0
            // Rec. 601 luma weights. Alpha is ignored.
            sum += 0.299 * r + 0.587 * g + 0.114 * b
            count++
        }
    }
    bmp.recycle()
    // The count is zero only for an empty bitmap. Otherwise the result is the mean luma in 0..1.
    return if (count == 0) null else (sum / count).toFloat()
}
