package com.elmedor.korelauncher.data

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.InputStream

/**
 * Decodes images at about the size they are shown at: each decode first reads the bounds, then
 * decodes with the largest power-of-two sample size that keeps both sides at or above the
 * requested size, so a large wallpaper never lands in memory at full resolution.
 */
object BitmapDecode {

    /** Decodes the file at [path] to at least [reqW] x [reqH], or null when it can't be read. */
    fun fromFile(path: String, reqW: Int, reqH: Int): Bitmap? = runCatching {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, bounds)
        BitmapFactory.decodeFile(path, sampled(bounds, reqW, reqH))
    }.getOrNull()

    /** Decodes the drawable resource [id] to at least [reqW] x [reqH], or null. */
    fun fromResource(res: Resources, id: Int, reqW: Int, reqH: Int): Bitmap? = runCatching {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeResource(res, id, bounds)
        BitmapFactory.decodeResource(res, id, sampled(bounds, reqW, reqH))
    }.getOrNull()

    /**
     * Decodes a stream to at least [reqW] x [reqH]. A stream can be read only once, so [open] is
     * called twice: once for the bounds and once for the pixels. Null when [open] gives null.
     */
    fun fromStream(reqW: Int, reqH: Int, open: () -> InputStream?): Bitmap? = runCatching {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        (open() ?: return null).use { BitmapFactory.decodeStream(it, null, bounds) }
        open()?.use { BitmapFactory.decodeStream(it, null, sampled(bounds, reqW, reqH)) }
    }.getOrNull()

    /** The mean opaque ARGB colour of the image file at [path], or null when it can't be read. */
    fun averageColor(path: String): Int? {
        val bmp = fromFile(path, 32, 32) ?: return null
        var r = 0L; var g = 0L; var b = 0L
        val n = bmp.width.toLong() * bmp.height
        for (x in 0 until bmp.width) for (y in 0 until bmp.height) {
            val p = bmp.getPixel(x, y)
            r += (p shr 16) and 0xFF; g += (p shr 8) and 0xFF; b += p and 0xFF
        }
        bmp.recycle()
        if (n == 0L) return null
        return (0xFF shl 24) or ((r / n).toInt() shl 16) or ((g / n).toInt() shl 8) or (b / n).toInt()
    }

    // Doubles the sample size while the halved image still covers the requested size.
    private fun sampled(bounds: BitmapFactory.Options, reqW: Int, reqH: Int) = BitmapFactory.Options().apply {
        var sample = 1
        if (reqW > 0 && reqH > 0) {
            while (bounds.outWidth / (sample * 2) >= reqW && bounds.outHeight / (sample * 2) >= reqH) sample *= 2
        }
        inSampleSize = sample
    }
}
