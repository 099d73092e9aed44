package com.elmedor.korelauncher.ui.components

import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.remember
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Shape
import androidx.graphics.shapes.CornerRounding
import androidx.graphics.shapes.RoundedPolygon
import androidx.graphics.shapes.star
import com.elmedor.korelauncher.data.settings.IconShape

/** The global icon shape, provided app-wide. */
val LocalIconShape = compositionLocalOf { IconShape.SYSTEM }

/** Global icon-size multiplier (1.0 = default), provided app-wide so grids/dock scale together. */
val LocalIconScale = compositionLocalOf { 1f }

/** Global colour for ALL widget/dashboard clock digits, or null for each widget's own colour. */
val LocalClockColorOverride = compositionLocalOf<androidx.compose.ui.graphics.Color?> { null }

/** Per-app custom icons: package -> icon override entry. */
val LocalIconOverrides = compositionLocalOf<Map<String, String>> { emptyMap() }

/** Global colour for all app-label text, or null for the theme default. */
val LocalLabelColorOverride = compositionLocalOf<androidx.compose.ui.graphics.Color?> { null }

/**
 * Whether the wallpaper behind the labels is light after the dim; null while unknown. The root
 * provides it from the background's luminance (BackgroundTextContrastCollector).
 */
val LocalOnWallpaperLight = compositionLocalOf<Boolean?> { null }

/** True where app labels sit straight on the wallpaper (home), so they follow its contrast. */
val LocalLabelOnWallpaper = compositionLocalOf { false }

/** Global widget lock flag. */
val LocalWidgetsLocked = compositionLocalOf { false }

/** Global colour for widget text/titles. Null = use the default. */
val LocalWidgetTextColorOverride = compositionLocalOf<androidx.compose.ui.graphics.Color?> { null }

/** Where every app label sits relative to its icon. */
val LocalLabelPosition = compositionLocalOf { com.elmedor.korelauncher.data.settings.LabelPosition.BELOW }

/** App-wide switch for the dock bar's icon labels. */
val LocalDockLabelsHidden = compositionLocalOf { false }

/** Global icon padding applied to each app icon. */
val LocalIconPadding = compositionLocalOf { 0f }

/** Per-icon transform effects. */
val LocalIconFx = compositionLocalOf { IconFx() }

/** Render every launcher icon in greyscale. */
val LocalGrayscaleIcons = compositionLocalOf { false }

/** Decorative backdrop painted behind each app icon. */
val LocalIconBackdrop = compositionLocalOf { com.elmedor.korelauncher.data.settings.IconBackdrop.NONE }

/** Whether "themed" icons are enabled. */
val LocalThemedIcons = compositionLocalOf { false }

/** Colour for folder-count badges app-wide (0 = default). */
val LocalBadgeColor = compositionLocalOf { 0L }

// -- expressive polygon shapes, built lazily on first use -------------
private val cloverPolygon by lazy { RoundedPolygon.star(4, innerRadius = 0.74f, rounding = CornerRounding(0.5f)) }
/**
 * Twelve points with the inner radius at 86% of the outer one give shallow scallops, and full
 * rounding softens every tip.
 */
private val cookiePolygon by lazy { RoundedPolygon.star(12, innerRadius = 0.86f, rounding = CornerRounding(1f)) }
/**
 * A regular seven-sided polygon has no inner vertices, so the rounding alone gives its soft
 * outline.
 */
private val blobPolygon by lazy { RoundedPolygon(numVertices = 7, rounding = CornerRounding(0.5f)) }
/**
 * Five points with inner vertices at 62% of the outer radius, with the same rounding on tips and
 * notches.
 */
private val starPolygon by lazy { RoundedPolygon.star(5, innerRadius = 0.62f, rounding = CornerRounding(0.35f), innerRounding = CornerRounding(0.35f)) }

/** The bounding box of a polygon, as a [Rect]. */
internal fun RoundedPolygon.getBounds(): Rect {
    // calculateBounds returns a flat array ordered left, top, right, bottom, the same order the
    // Rect constructor takes.
    val b = calculateBounds()
    return Rect(b[0], b[1], b[2], b[3])
}

/** Core mapping: a logical [IconShape] -> a [Shape], or null for [IconShape.SYSTEM] (no clip). */
@androidx.compose.runtime.Composable
fun rememberIconShape(shape: IconShape): Shape? = remember(shape) {
    // Keyed on shape, so a new Shape is built only when the setting changes, and the polygon cases
    // share the lazily built polygons.
    when (shape) {
        IconShape.SYSTEM -> null
        IconShape.CIRCLE -> CircleShape
        // An Int here is a percentage of the shorter side, so each corner rounds by 28% of it.
        IconShape.ROUNDED_SQUARE -> RoundedCornerShape(28)
        // 44% comes close to the 50% that would make a circle.
        IconShape.SQUIRCLE -> RoundedCornerShape(44)
        IconShape.CLOVER -> RoundedPolygonShape(cloverPolygon)
        IconShape.COOKIE -> RoundedPolygonShape(cookiePolygon)
        IconShape.BLOB -> RoundedPolygonShape(blobPolygon)
        IconShape.STAR -> RoundedPolygonShape(starPolygon)
    }
}

/** [LocalIconShape] as a [Shape], falling back to a rounded square for SYSTEM (which has no single
 *  outline). */
@androidx.compose.runtime.Composable
fun koreIconShapeOrDefault(): Shape =
    rememberIconShape(LocalIconShape.current) ?: RoundedCornerShape(28)
