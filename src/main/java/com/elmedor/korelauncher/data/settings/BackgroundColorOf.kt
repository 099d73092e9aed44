/*
 * Derives one colour from the background: the system wallpaper's primary colour, or, for an image,
 * a downsampled bitmap passed to dominantVibrantColor. Any other type, unknown source prefix or
 * failed decode returns null.
 */
package com.elmedor.korelauncher.data.settings

import android.graphics.BitmapFactory
import android.net.Uri

suspend fun SettingsRepository.backgroundColorOf(type: BackgroundType, source: String): Int? {
    // System wallpaper: use WallpaperColors API directly (no file decoding needed).
    if (type == BackgroundType.SYSTEM_WALLPAPER) {
        // Errors from the wallpaper service become null instead of propagating.
        return runCatching {
            val wc = android.app.WallpaperManager.getInstance(context)
                .getWallpaperColors(android.app.WallpaperManager.FLAG_SYSTEM)
            wc?.primaryColor?.toArgb()
        }.getOrNull()
    }
    if (type != BackgroundType.IMAGE) return null
    val opts = BitmapFactory.Options().apply {
        // Decodes at one eighth of each side, so 4000x3000 becomes 500x375.
        inSampleSize = 8
    }
    val bitmap = runCatching {
        when {
            source.startsWith("builtin:") ->
                BuiltInWallpapers.resForSource(source)?.let {
                    BitmapFactory.decodeResource(context.resources, it, opts)
                }
            source.startsWith("file://") -> {
                // A file URI without a path ends the block with null, so the function returns
                // null.
                val path = Uri.parse(source).path ?: return@runCatching null
                BitmapFactory.decodeFile(path, opts)
            }
            source.startsWith("content://") -> {
                context.contentResolver.openInputStream(Uri.parse(source))?.use {
                    BitmapFactory.decodeStream(it, null, opts)
                }
            }
            else -> null
        }
    }.getOrNull() ?: return null
    val color = dominantVibrantColor(bitmap)
    // Recycled only after dominantVibrantColor has returned its result.
    bitmap.recycle()
    return color
}
