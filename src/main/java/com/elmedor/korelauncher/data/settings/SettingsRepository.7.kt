package com.elmedor.korelauncher.data.settings

import android.app.WallpaperColors
import android.app.WallpaperManager
import android.content.Context
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Build
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.edit
import com.elmedor.korelauncher.data.BitmapDecode
import com.elmedor.korelauncher.data.prefsToJson
import com.elmedor.korelauncher.data.safeData
import com.elmedor.korelauncher.data.theme.ThemeDocument
import com.elmedor.korelauncher.data.theme.ThemePreset
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import org.json.JSONObject

class SettingsRepository(private val context: Context) {

    val settings: Flow<LauncherSettings>

    private val _recentChanges = MutableStateFlow<List<SettingChange>>(emptyList())
    val recentChanges: StateFlow<List<SettingChange>> = _recentChanges.asStateFlow()

    fun clearRecentChanges() {
        _recentChanges.value = emptyList()
    }

    suspend fun backgroundColor(type: BackgroundType, source: String): Int =
        withContext(Dispatchers.IO) {
            // Non-image backgrounds and images that fail to decode share the same opaque fallback
            // color.
            if (type != BackgroundType.IMAGE) 0xFF07070C.toInt()
            else BitmapDecode.averageColor(source.removePrefix("file://"))
                ?: 0xFF07070C.toInt()
        }

    /**
     * Mean perceived luminance (0..1) of an image background.
     * Null for non-image backgrounds or when the image can't be decoded.
     */
    suspend fun backgroundLuminance(type: BackgroundType, source: String): Float? =
        withContext(Dispatchers.IO) {
            if (type != BackgroundType.IMAGE) null
            else try {
                // The 64x64 bound only needs enough pixels to sample. The bitmap is recycled right
                // after measuring.
                BitmapDecode.fromFile(source.removePrefix("file://"), 64, 64)?.let { bmp ->
                    meanLuminance(bmp).also { bmp.recycle() }
                }
            } catch (t: Throwable) { null }
        }

    // ── Wallpaper luminance ─────────────────────────────────────────────
    private fun wallpaperLuminance(c: Int): Double =
        ((c shr 16) and 0xFF) / 255.0 * 0.299 + ((c shr 8) and 0xFF) / 255.0 * 0.587 + (c and 0xFF) / 255.0 * 0.114

    /**
     * Luminance (0..1) of the system (home) wallpaper, read through
     * [WallpaperManager.getWallpaperColors]. On API 31+ a wallpaper that
     * reports it supports dark text counts as 0.85; otherwise the result is
     * the mean luminance of its primary/secondary/tertiary colors.
     * Null on failure.
     */
    private fun systemWallpaperLuminance(): Float? = try {
        val wm = WallpaperManager.getInstance(context)
        val wc = wm.getWallpaperColors(WallpaperManager.FLAG_SYSTEM)
        if (wc == null) null
        else if (Build.VERSION.SDK_INT >= 31 &&
            (wc.colorHints and WallpaperColors.HINT_SUPPORTS_DARK_TEXT) != 0) 0.85f
        else {
            val colors = listOfNotNull(
                wc.primaryColor.toArgb(),
                wc.secondaryColor?.toArgb(),
                wc.tertiaryColor?.toArgb()
            )
            if (colors.isEmpty()) null
            else colors.sumOf { wallpaperLuminance(it) }.let { (it / colors.size).toFloat() }
        }
    } catch (t: Throwable) { null }

    /**
     * Mean luminance of a video's first frame, read with MediaMetadataRetriever.
     * Falls back to [systemWallpaperLuminance] when no frame can be read.
     */
    private fun videoLuminance(source: String): Float? {
        val mmr = MediaMetadataRetriever()
        // The elvis after finally applies to the whole try result, so a thrown error or a null
        // frame both fall back to the system wallpaper.
        return try {
            when {
                // file URIs are reduced to their path, content URIs need the Context for the
                // resolver, and anything else is passed as given.
                source.startsWith("file://") -> mmr.setDataSource(Uri.parse(source).path)
                source.startsWith("content://") -> mmr.setDataSource(context, Uri.parse(source))
                else -> mmr.setDataSource(source)
            }
            // getScaledFrameAtTime needs API 27. Older devices decode the frame at full size
            // before it is measured.
            val frame = if (Build.VERSION.SDK_INT >= 27)
                mmr.getScaledFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC, 64, 64)
            else mmr.getFrameAtTime(0)
            frame?.let { bmp -> meanLuminance(bmp).also { bmp.recycle() } }
        } catch (t: Throwable) {
            null
        } finally {
            // release runs even when setDataSource throws. Its own failure is swallowed so it
            // cannot replace the computed value.
            try { mmr.release() } catch (t: Throwable) { /* ignore */ }
        } ?: systemWallpaperLuminance()
    }

    /** Apply a theme preset in a single preferences edit. */
    suspend fun applyTheme(preset: ThemePreset, target: WallpaperTarget) = edit { applyThemeLambda91(preset, target, it) }

    /** Apply a studio theme document in a single preferences edit. */
    suspend fun applyStudioTheme(document: ThemeDocument) = edit { applyStudioThemeLambda85(document, it) }

    // ── Performance / accessibility choice ───────────────────────────────
    suspend fun applyPerformanceChoice(choice: PerformanceChoice) = edit { applyPerformanceChoiceLambda166(choice, it) }

    // ── Widgets / zen mode ───────────────────────────────────────────────
    private fun setWidgetOpacityLambda226(opacity: Float, prefs: MutablePreferences) {
        // Opacity is clamped to 0.35..1, so a request of 0.1 is stored as 0.35.
        prefs[Keys.WIDGET_OPACITY] = opacity.coerceIn(0.35f, 1f)
    }

    private fun setWidgetShowDetailLambda229(show: Boolean, prefs: MutablePreferences) {
        prefs[Keys.WIDGET_DETAIL] = show
    }

    private fun setWidgetTextColorLambda196(color: Long, prefs: MutablePreferences) {
        prefs[Keys.WIDGET_TEXT_COLOR] = color
    }

    private fun setZenModeEnabledLambda68(enabled: Boolean, prefs: MutablePreferences) {
        prefs[Keys.ZEN_ENABLED] = enabled
    }

    // ── System wallpaper ─────────────────────────────────────────────────
    /**
     * Set the system wallpaper from an app source (builtin/file/content/path).
     * [target] picks home / lock / both. The image is decoded on
     * Dispatchers.IO and scaled down to the desired wallpaper size.
     */
    suspend fun applySystemWallpaper(source: String, target: WallpaperTarget): Result<Unit> =
        withContext(Dispatchers.IO) { runCatching {
            val wm = WallpaperManager.getInstance(context)
            // Target size: the desired wallpaper size (or twice the screen width), capped at 2880px.
            val m = context.resources.displayMetrics
            // A non-positive desired size falls back to the display size. A 1080px-wide screen
            // gives 2160, and both sides are capped at 2880.
            val preferredW = (wm.desiredMinimumWidth.takeIf { it > 0 } ?: (m.widthPixels * 2)).coerceAtMost(2880)
            val preferredH = (wm.desiredMinimumHeight.takeIf { it > 0 } ?: m.heightPixels).coerceAtMost(2880)
            // An undecodable or unknown source leaves the block early, so the Result is still a
            // success and no wallpaper is set.
            var bmp = when {
                source.startsWith("builtin:") -> {
                    val id = BuiltInWallpapers.resForSource(source)
                    id?.let { BitmapDecode.fromResource(context.resources, it, preferredW, preferredH) }
                }
                source.startsWith("file://") -> Uri.parse(source).path?.let { BitmapDecode.fromFile(it, preferredW, preferredH) }
                source.startsWith("content://") -> BitmapDecode.fromStream(preferredW, preferredH) {
                    context.contentResolver.openInputStream(Uri.parse(source))
                }
                else -> BitmapDecode.fromFile(source, preferredW, preferredH)
            } ?: return@runCatching

            // max of the two ratios keeps both sides at least the target size, and it only ever
            // shrinks. Example: a 4000x3000 image for a 1440x2880 target gives max(0.36, 0.96) =
            // 0.96, so 3840x2880.
            val scale = maxOf(preferredW / bmp.width.toFloat(), preferredH / bmp.height.toFloat())
            if (scale < 1f) {
                // The floor of 1 stops a very thin image from truncating to a zero side, which
                // createScaledBitmap rejects.
                val w = (bmp.width * scale).toInt().coerceAtLeast(1)
                val h = (bmp.height * scale).toInt().coerceAtLeast(1)
                bmp = Bitmap.createScaledBitmap(bmp, w, h, true)
            }

            // A failure on one target does not stop the other.
            if (target != WallpaperTarget.LOCK) { try { wm.setBitmap(bmp, null, true, WallpaperManager.FLAG_SYSTEM) } catch (t: Throwable) { } }
            // This runs for every target except HOME, so a combined target writes the same bitmap
            // to both slots.
            if (target != WallpaperTarget.HOME) { try { wm.setBitmap(bmp, null, true, WallpaperManager.FLAG_LOCK) } catch (t: Throwable) { } }
        } }

    // ── Rate prompt ──────────────────────────────────────────────────────
    /** Postpone the rate prompt by [days], or turn it off for good when [permanent]. */
    suspend fun deferRatePrompt(days: Int, permanent: Boolean) {
        // The day count is widened to Long, so 7 days adds 604,800,000 ms without Int overflow. A
        // permanent deferral leaves the next-at time untouched.
        context.settingsDataStore.edit { prefs ->
            if (permanent) prefs[Keys.RATE_PROMPT_DISABLED] = true
            else prefs[Keys.RATE_PROMPT_NEXT_AT] = System.currentTimeMillis() + days * 86_400_000L
        }
    }

    // ── Backup ───────────────────────────────────────────────────────────

    suspend fun dumpPrefs(): JSONObject =
        prefsToJson(context.settingsDataStore.safeData.first())

    // ── Images ───────────────────────────────────────────────────────────

    /** Copy a picked image with [copyToInternal] and apply it as the image background; false if the copy fails. */
    suspend fun importBackgroundImage(uri: Uri): Boolean {
        val path = copyToInternal(uri, "bg_image") ?: return false
        setImageBackground("file://$path")
        return true
    }

    suspend fun clearDockBackgroundImage() = edit { clearDockBackgroundImageLambda56(it) }

}
