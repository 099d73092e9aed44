package com.elmedor.korelauncher.data.settings

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import com.elmedor.korelauncher.data.safeData
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext
import kotlin.math.abs

class SettingsRepository(private val context: Context) {
    private val _recentChanges = MutableStateFlow<List<SettingChange>>(emptyList())

    private suspend fun copyToInternal(uri: Uri, prefix: String): String? = withContext(Dispatchers.IO) {
        // A null stream, a failed copy or any other exception all come back as null rather than
        // throwing.
        runCatching {
            val dir = File(context.filesDir, "backgrounds").also { it.mkdirs() }
            // Clears every file in the folder, whatever its prefix, so only the newest picked
            // background is kept on disk.
            dir.listFiles()?.forEach { it.delete() }
            // The timestamp gives each pick a path different from the one just deleted.
            val out = File(dir, "${prefix}_${System.currentTimeMillis()}")
            context.contentResolver.openInputStream(uri).use { input ->
                require(input != null) { "Unable to open picked media" }
                out.outputStream().use { input.copyTo(it) }
            }
            out.absolutePath
        }.getOrNull()
    }

    private suspend fun edit(block: (MutablePreferences) -> Unit) {
        // The snapshot is taken before the edit so the diff below covers only what this block
        // changed.
        val before = context.settingsDataStore.safeData.first()
        val after = context.settingsDataStore.edit(block)
        if (recordChanges(before, after)) recordSettingsChange()
    }

    // Records an edit that touched exactly one key in the recent-changes list
    // (newest first, at most 4 entries, one per key). A repeated change to the
    // same key keeps the oldest previous value.
    private fun recordChanges(before: Preferences, after: Preferences): Boolean {
        val beforeMap = before.asMap()
        val afterMap = after.asMap()
        // A newly added key counts as changed because its before value is null.
        val changed = afterMap.keys.filter { beforeMap[it] != afterMap[it] }
        val removed = beforeMap.keys.filter { !afterMap.containsKey(it) }
        val keys = (changed + removed).distinct()
        // No-op edits and edits touching several keys, such as the migrations, are not recorded.
        if (keys.size != 1) return false
        val key = keys.first()
        val change = SettingChange(key.name, beforeMap[key], afterMap[key])
        val current = _recentChanges.value
        val existing = current.firstOrNull { it.key == change.key }
        // Keeping the oldest previous value means reverting an entry restores the value from
        // before the whole run of edits.
        val merged = if (existing != null) change.copy(previousValue = existing.previousValue) else change
        _recentChanges.value = (listOf(merged) + current.filter { it.key != change.key }).take(4)
        return true
    }

    // A small HSV histogram over a coarse pixel sample: 24 hue bins, each
    // weighted by sum(S*V) over pixels with S and V above 0.2, so saturated,
    // bright pixels dominate the low-value neutrals. If no bin collected
    // anything, fall back to the average colour of all sampled pixels. Returns
    // null when the bitmap has no pixels at all.
    private fun dominantVibrantColor(bmp: Bitmap): Int? {
        val weight = DoubleArray(24)
        val sumS = DoubleArray(24)
        val sumV = DoubleArray(24)
        val freq = IntArray(24)
        var rawR = 0.0; var rawG = 0.0; var rawB = 0.0
        var rawN = 0
        val hsv = FloatArray(3)
        // Width 100 gives a step of 3 and 34 sampled columns; anything narrower than 32 is sampled
        // at every pixel.
        val stepX = (bmp.width / 32).coerceAtLeast(1)
        val stepY = (bmp.height / 32).coerceAtLeast(1)
        var x = 0
        while (x < bmp.width) {
            var y = 0
            while (y < bmp.height) {
                val p = bmp.getPixel(x, y)
                // Alpha is ignored, so transparent pixels count by their RGB.
                val r = (p shr 16) and 0xFF
                val g = (p shr 8) and 0xFF
                val b = p and 0xFF
                Color.RGBToHSV(r, g, b, hsv)
                rawR += r; rawG += g; rawB += b; rawN++
                if (hsv[1] > 0.20f && hsv[2] > 0.20f) {
                    // Hue 200 maps to 200 / 360 * 24 = 13.3, which is bin 13.
                    val bin = (hsv[0] / 360f * 24).toInt().coerceIn(0, 23)
                    weight[bin] += hsv[1] * hsv[2]
                    sumS[bin] += hsv[1]
                    sumV[bin] += hsv[2]
                    freq[bin]++
                }
                y += stepY
            }
            x += stepX
        }
        var best = -1
        var bestW = 0.0
        // The strict comparison against 0 skips empty bins; any bin with freq above 0 has positive
        // weight.
        for (i in 0 until 24) if (weight[i] > bestW) { bestW = weight[i]; best = i }
        if (best >= 0 && freq[best] > 0) {
            // The hue is the bin centre, so bin 13 gives 13.5 / 24 * 360 = 202.5. Saturation and
            // value are clamped so the result is neither washed out nor too dark.
            return Color.HSVToColor(
                floatArrayOf(
                    (best + 0.5f) / 24f * 360f,
                    ((sumS[best] / freq[best]).toFloat()).coerceIn(0.40f, 0.90f),
                    ((sumV[best] / freq[best]).toFloat()).coerceIn(0.55f, 0.95f)
                )
            )
        }
        // This is reached when every sample was grey or dark.
        if (rawN > 0) return Color.rgb((rawR / rawN).toInt(), (rawG / rawN).toInt(), (rawB / rawN).toInt())
        // Only a zero width or height gets here.
        return null
    }

    // Mean luminance [0..1] of a bitmap over a coarse sample grid. Returns null
    // when there are no pixels.
    private fun meanLuminance(bmp: Bitmap): Float? {
        var sum = 0.0
        var n = 0
        val stepX = (bmp.width / 24).coerceAtLeast(1)
        val stepY = (bmp.height / 24).coerceAtLeast(1)
        var x = 0
        while (x < bmp.width) {
            var y = 0
            while (y < bmp.height) {
                val p = bmp.getPixel(x, y)
                val r = ((p shr 16) and 0xFF) / 255.0
                val g = ((p shr 8) and 0xFF) / 255.0
                val b = (p and 0xFF) / 255.0
                // These are the BT.601 luma weights.
                sum += 0.299 * r + 0.587 * g + 0.114 * b
                n++
                y += stepY
            }
            x += stepX
        }
        return if (n > 0) (sum / n).toFloat() else null
    }

    companion object {
        private fun importFontPrefs(path: String, p: MutablePreferences) {
            p[Keys.FONT_PATH] = path
            // The choice is written in the same edit as the path, so the imported font takes
            // effect at once.
            p[Keys.FONT_CHOICE] = "IMPORTED"
        }

        // Switch the drawer animation to Morph once, then leave later choices alone.
        private fun migrateMorphDrawerDefault(p: MutablePreferences) {
            // A missing flag reads as null and counts as not yet migrated.
            if (p[Keys.MORPH_DRAWER_MIGRATED] != true) {
                p[Keys.DRAWER_ANIM] = "MORPH"
                p[Keys.MORPH_DRAWER_MIGRATED] = true
            }
        }

        // Enable the Pixel drawer once, without disturbing the user's theme
        // preference.
        private fun migratePixelDrawerDefaultOn(p: MutablePreferences) {
            if (p[Keys.PIXEL_DRAWER_MIGRATED] != true) {
                p[Keys.PIXEL_DRAWER] = true
                p[Keys.PIXEL_DRAWER_MIGRATED] = true
            }
        }

        // Once: dark theme, labels shown, dock labels hidden, rounded-square icons
        // and a 70% icon scale on every surface.
        private fun migrateV31VisualDefaults(p: MutablePreferences) {
            if (p[Keys.V31_VISUAL_DEFAULTS_MIGRATED] != true) {
                p[Keys.THEME_MODE] = "DARK"
                p[Keys.SHOW_LABELS] = true
                p[Keys.DOCK_LABELS_HIDDEN] = true
                p[Keys.ICON_SHAPE] = "ROUNDED_SQUARE"
                p[Keys.ICON_SCALE] = 0.7f
                p[Keys.HOME_ICON_SCALE] = 0.7f
                p[Keys.DRAWER_ICON_SCALE] = 0.7f
                p[Keys.V31_VISUAL_DEFAULTS_MIGRATED] = true
            }
        }

        // Once: set the icon scales to 70% and give unset (0) home/drawer label
        // colours opaque white.
        private fun migrateV37AppearanceDefaults(p: MutablePreferences) {
            if (p[Keys.V37_APPEARANCE_DEFAULTS_MIGRATED] != true) {
                p[Keys.ICON_SCALE] = 0.7f
                p[Keys.HOME_ICON_SCALE] = 0.7f
                p[Keys.DRAWER_ICON_SCALE] = 0.7f
                // An unset colour and a stored 0 are treated alike; 0xFFFFFFFF is opaque white in
                // ARGB.
                if ((p[Keys.HOME_LABEL_COLOR] ?: 0L) == 0L) {
                    p[Keys.HOME_LABEL_COLOR] = 0xFFFFFFFFL
                }
                if ((p[Keys.DRAWER_LABEL_COLOR] ?: 0L) == 0L) {
                    p[Keys.DRAWER_LABEL_COLOR] = 0xFFFFFFFFL
                }
                p[Keys.V37_APPEARANCE_DEFAULTS_MIGRATED] = true
            }
        }

        // Once: set icon padding to 5% when it is unset or at 10%, and reset any
        // icon scale outside 10%..100% to 70%. Scales inside that range are kept.
        private fun migrateV38IconMetrics(p: MutablePreferences) {
            if (p[Keys.V38_ICON_METRICS_MIGRATED] == true) return
            val storedPadding = p[Keys.ICON_PADDING]
            // A tolerance is used because the stored float may not equal 0.10f exactly.
            if (storedPadding == null || abs(storedPadding - 0.10f) < 0.001f) {
                p[Keys.ICON_PADDING] = 0.05f
            }
            for (key in listOf(Keys.ICON_SCALE, Keys.HOME_ICON_SCALE, Keys.DRAWER_ICON_SCALE)) {
                val value = p[key]
                // Scales that were never set stay unset.
                if (value != null && (value < 0.10f || value > 1.00f)) p[key] = 0.70f
            }
            p[Keys.V38_ICON_METRICS_MIGRATED] = true
        }

        // Count drawer opens until the haptic prompt is marked done.
        private fun recordDrawerOpen(p: MutablePreferences) {
            if (p[Keys.DRAWER_HAPTIC_PROMPT_DONE] == true) return
            // A missing count starts from 0.
            val opens = (p[Keys.DRAWER_OPEN_COUNT] ?: 0) + 1
            p[Keys.DRAWER_OPEN_COUNT] = opens
        }
    }
}
