package com.elmedor.korelauncher.ui.components

import android.app.WallpaperManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.size
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.elmedor.korelauncher.data.AppInfo
import com.elmedor.korelauncher.ui.theme.KoreTheme

// Whether the liquid icon style is enabled; off by default.
val LocalLiquidIcons = compositionLocalOf { false }
// Themed icon accent as an ARGB long; 0 means "not set".
val LocalThemedIconColor = compositionLocalOf { 0L }

// The wallpaper's primary color, or null when it is not known.
val LocalWallpaperColor = compositionLocalOf<androidx.compose.ui.graphics.Color?> { null }

/**
 * Draws [app]'s icon as a non-interactive grid item, sized to the smaller side of the
 * available space and centered in it.
 */
@Composable
fun KoreAppIconImage(
    app: AppInfo,
    modifier: Modifier = Modifier,
    iconShape: Shape = koreIconShapeOrDefault(),
    contentDescription: String? = null,
    glyphFraction: Float = 0.7f,
) {
    BoxWithConstraints(modifier, contentAlignment = Alignment.Center) {
        // The smaller side keeps the icon square: an 80×64 dp box gives a 64 dp icon.
        val side = if (maxWidth <= maxHeight) maxWidth else maxHeight
        AppGridItem(app, false, {}, {}, Modifier.size(side), false, side, 0.dp, false)
    }
}

/**
 * The (container, glyph) color pair for themed icons. With no accent or wallpaper color set
 * (Android 12+), it is the dynamic scheme's (secondaryContainer, onSecondaryContainer) pair;
 * otherwise it is derived from the accent, the wallpaper color or the theme accent, in that order.
 */
@Composable
fun rememberThemedIconColors(): Pair<Color, Color> {
    val accent = LocalThemedIconColor.current
    val wallpaper = LocalWallpaperColor.current
    val colors = KoreTheme.colors
    val dark = colors.isDark
    // Dynamic colors exist only from Android 12, and a set accent or wallpaper color overrides
    // them.
    if (accent == 0L && wallpaper == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        val context = LocalContext.current
        val dyn = remember(dark, context) {
            // A failed scheme lookup yields null, which falls back to the derived pair below.
            runCatching {
                if (dark) dynamicDarkColorScheme(context) else dynamicLightColorScheme(context)
            }.getOrNull()
        }
        if (dyn != null) return dyn.secondaryContainer to dyn.onSecondaryContainer
    }
    val accentColor = when {
        accent != 0L -> Color(accent)
        wallpaper != null -> wallpaper
        else -> colors.accent
    }
    return remember(accentColor, dark) {
        if (dark) {
            // Dark: a dark container with a light glyph.
            tonal(accentColor, 0.19f, 0.26f) to tonal(accentColor, 0.87f, 0.20f)
        } else {
            // Light: a light, tinted container with a dark glyph.
            tonal(accentColor, 0.89f, 0.30f) to tonal(accentColor, 0.24f, 0.44f)
        }
    }
}

/** A tone of [base]: same hue, lightness forced to [l] (0=black … 1=white), saturation [s]. */
private fun tonal(base: Color, l: Float, s: Float): Color {
    val mx = maxOf(base.red, base.green, base.blue)
    val mn = minOf(base.red, base.green, base.blue)
    val chroma = mx - mn
    val h = when {
        // Near-zero chroma means grey; returning 0 avoids dividing by it.
        chroma < 1e-4f -> 0f
        // Kotlin's % keeps the dividend's sign, so this can be negative: magenta (1,0,1) gives
        // -60, shifted to 300 below.
        mx == base.red -> 60f * (((base.green - base.blue) / chroma) % 6f)
        mx == base.green -> 60f * (((base.blue - base.red) / chroma) + 2f)
        else -> 60f * (((base.red - base.green) / chroma) + 4f)
    }.let { if (it < 0f) it + 360f else it }
    // A grey/black seed has no hue — keep it neutral instead of hallucinating a colour.
    return Color.hsl(h, if (chroma < 0.02f) 0f else s.coerceIn(0f, 1f), l)
}

/**
 * The system wallpaper's primary color, or null when it is unavailable. It is read once when
 * first composed and again whenever the system wallpaper colors change (Android 8.1+).
 */
@Composable
fun rememberWallpaperColor(): Color? {
    val context = LocalContext.current
    val color = remember { mutableStateOf<Color?>(null) }
    // Keyed on Unit, so it registers once per entry into composition and keeps the first context.
    DisposableEffect(Unit) {
        val wm = WallpaperManager.getInstance(context)
        var listener: WallpaperManager.OnColorsChangedListener? = null
        fun refresh() {
            // A missing color or a failed read stores null.
            color.value = runCatching {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                    wm.getWallpaperColors(WallpaperManager.FLAG_SYSTEM)?.primaryColor?.let { Color(it.toArgb()) }
                } else null
            }.getOrNull()
        }
        // Read now so the first value does not wait for a change event.
        refresh()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            // Only system-wallpaper changes trigger a read; lock-screen-only changes are ignored.
            listener = WallpaperManager.OnColorsChangedListener { _, which ->
                if ((which and WallpaperManager.FLAG_SYSTEM) != 0) refresh()
            }
            // Callbacks arrive on the main thread, where the state is written.
            wm.addOnColorsChangedListener(listener, Handler(Looper.getMainLooper()))
        }
        onDispose {
            // Unregisters on leaving composition; before Android 8.1 nothing was registered.
            listener?.let { wm.removeOnColorsChangedListener(it) }
        }
    }
    return color.value
}
