package com.elmedor.korelauncher.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.runtime.Composable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.drawOutline
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.elmedor.korelauncher.data.settings.BlurStyle
import com.elmedor.korelauncher.ui.theme.KoreTheme
import dev.chrisbanes.haze.HazeEffectScope
import dev.chrisbanes.haze.HazeState
import dev.chrisbanes.haze.HazeTint
import dev.chrisbanes.haze.hazeEffect

/**
 * With no provided state, [koreGlass] cannot blur and falls back to a plain translucent fill.
 */
val LocalHazeState = compositionLocalOf<HazeState?> { null }
val LocalFlatSurfaces = compositionLocalOf { false }
val LocalBlurStyle = compositionLocalOf { BlurStyle.FROSTED }
/**
 * The default of 0.5 is neutral: [koreGlass] doubles it, so 0.5 gives a blur factor of 1.
 */
val LocalBlurIntensity = compositionLocalOf { 0.5f }
/**
 * The default of 0.5 is neutral: readers double it, so 0.5 leaves tint alphas unchanged.
 */
val LocalGlassOpacity = compositionLocalOf { 0.5f }

/** Values below 1 shrink every blur radius globally. */
val LocalBlurPerfScale = compositionLocalOf { 1f }

/** Liquid Glass surfaces (settings.liquidGlassEnabled); off unless the root turns it on. */
val LocalLiquidGlass = compositionLocalOf { false }

/**
 * Liquid Glass refraction strength (1 = baseline), rim lift (0 = baseline) and darkening tint,
 * as the settings hold them.
 */
val LocalLiquidGlassBlur = compositionLocalOf { 1f }
val LocalLiquidGlassReflection = compositionLocalOf { 0f }
val LocalLiquidGlassTint = compositionLocalOf { 0f }

/**
 * True when icon-only surfaces should use cheap flat-translucent fills instead of real blur
 * ([koreIconGlass]): either flat surfaces are enabled or the blur perf scale is below 1.
 */
@Composable
fun koreCheapIconSurfaces(): Boolean =
    LocalFlatSurfaces.current || LocalBlurPerfScale.current < 1f

@Composable
fun Modifier.koreGlass(
    shape: Shape,
    blurRadius: Dp = 30.dp,
    tintAlpha: Float = 0.18f,
    // Set false to force the Haze/Frosted path instead of Liquid Glass
    allowLiquid: Boolean = true,
    // Set false where the user asked for frost (frosted tooltips) over the flat-surfaces default
    allowFlat: Boolean = true,
): Modifier {
    val hazeState = LocalHazeState.current
    val surface = KoreTheme.colors.surface
    val flat = LocalFlatSurfaces.current
    val liquidGlass = LocalLiquidGlass.current
    val liquidBlur = LocalLiquidGlassBlur.current
    val liquidReflection = LocalLiquidGlassReflection.current
    val liquidTint = LocalLiquidGlassTint.current
    val intensity = LocalBlurIntensity.current * 2f
    // Combined blur scale: perf scale times the user's blur intensity.
    val perfScale = LocalBlurPerfScale.current * intensity
    val opacity = LocalGlassOpacity.current * 2f

    // Order matters. Flat mode is checked after Liquid Glass, so it does not turn Liquid Glass off
    // on surfaces that allow it.
    return when {
        // Liquid Glass supersedes the style/intensity/transparency knobs for the surfaces it
        // handles. Surfaces that opt out (allowLiquid = false) fall through to the
        // Haze/Frosted path below even while Liquid Glass is active.
        liquidGlass && allowLiquid -> liquidGlassRefraction(
            shape = shape,
            isDark = KoreTheme.colors.isDark,
            refractionDp = 12f + 28f * liquidReflection,
            blurDp = liquidBlur * 10f * perfScale,
            tintAlpha = (liquidTint * 0.4f * opacity).coerceIn(0f, 1f),
            rimBoost = liquidReflection * 0.7f
        )

        // Fully flat mode: no blur at all, just the surface fill.
        flat && allowFlat -> clip(shape).background(surface)

        hazeState != null -> {
            val style = LocalBlurStyle.current
            val tintedAlpha = tintAlpha * opacity
            // Keyed on every captured value so the block is rebuilt when any of them changes and
            // keeps the same identity otherwise.
            val hazeBlock: HazeEffectScope.() -> Unit = remember(style, blurRadius, perfScale, surface, tintedAlpha) {
                {
                    when (style) {
                        BlurStyle.FROSTED -> {
                            this.blurRadius = blurRadius * perfScale
                            noiseFactor = 0f                                // no noise pass
                            tints = listOf(HazeTint(surface.copy(alpha = tintedAlpha.coerceIn(0f, 0.95f))))
                        }
                        BlurStyle.ACRYLIC -> {
                            // Acrylic blurs more. The 30.dp default becomes 42.dp at a combined
                            // scale of 1.
                            this.blurRadius = (blurRadius + 12.dp) * perfScale
                            noiseFactor = 0.12f                              // subtle texture for acrylic feel
                            tints = listOf(HazeTint(surface.copy(alpha = (tintedAlpha + 0.18f).coerceAtMost(0.85f))))
                        }
                        BlurStyle.MICA -> {
                            // Mica blurs the most. The 30.dp default becomes 60.dp at a combined
                            // scale of 1.
                            this.blurRadius = (blurRadius + 30.dp) * perfScale
                            noiseFactor = 0.04f                              // light texture only
                            tints = listOf(HazeTint(surface.copy(alpha = (tintedAlpha + 0.42f).coerceAtMost(0.92f))))
                        }
                    }
                }
            }
            clip(shape)
                .hazeEffect(state = hazeState, block = hazeBlock)
        }

        else -> clip(shape).background(surface.copy(alpha = (tintAlpha * opacity + 0.4f).coerceIn(0f, 0.95f)))
    }
}

/**
 * A cheaper [koreGlass] for ICON-ONLY surfaces.
 *
 * Dispatch:
 *  - [koreCheapIconSurfaces] false → delegate to [koreGlass].
 *  - [koreCheapIconSurfaces] true → flat translucent fill, no blur, with a stronger fill
 *    so the icon still separates from the backdrop.
 */
@Composable
fun Modifier.koreIconGlass(
    shape: Shape,
    blurRadius: Dp = 30.dp,
    tintAlpha: Float = 0.18f,
    allowLiquid: Boolean = true,
    // A faint light hairline along the shape; monochrome glyph tiles turn it off.
    lightEdge: Boolean = true,
): Modifier {
    val edge = if (lightEdge) Modifier.border(0.75.dp, Color.White.copy(alpha = 0.18f), shape) else Modifier
    if (!koreCheapIconSurfaces()) {
        return koreGlass(shape, blurRadius, tintAlpha, allowLiquid).then(edge)
    }
    val surface = KoreTheme.colors.surface
    val opacity = LocalGlassOpacity.current * 2f
    // With default settings: 0.18 × 1 + 0.30 = 0.48.
    val alpha = (tintAlpha * opacity + 0.30f).coerceIn(0f, 0.95f)
    return clip(shape).background(surface.copy(alpha = alpha)).then(edge)
}

/**
 * Liquid Glass: the backdrop blurred by [blurDp] through [LocalHazeState] (a translucent fill in
 * the theme's tone without one), darkened by [tintAlpha], with a lens band [refractionDp] wide
 * inside the edge that is bright on the lit top side and dark at the bottom, and a rim highlight
 * that [rimBoost] brightens (above 0) or softens (below 0).
 */
@Composable
fun Modifier.liquidGlassRefraction(
    shape: Shape,
    isDark: Boolean,
    refractionDp: Float,
    blurDp: Float,
    tintAlpha: Float,
    rimBoost: Float,
): Modifier {
    val hazeState = LocalHazeState.current
    val glass = if (hazeState != null) {
        clip(shape).hazeEffect(state = hazeState) {
            blurRadius = blurDp.coerceAtLeast(0f).dp
            noiseFactor = 0f
            tints = listOf(HazeTint(Color.Black.copy(alpha = tintAlpha.coerceIn(0f, 1f))))
        }
    } else {
        val fill = if (isDark) Color.Black else Color.White
        clip(shape).background(fill.copy(alpha = (tintAlpha + 0.25f).coerceIn(0f, 0.95f)))
    }
    val rim = (0.25f + 0.5f * rimBoost).coerceIn(0f, 1f)
    return glass.drawWithContent {
        drawContent()
        val outline = shape.createOutline(size, layoutDirection, this)
        // The stroke is centred on the edge and the clip keeps its inner half, so twice the band.
        drawOutline(
            outline,
            Brush.verticalGradient(
                0f to Color.White.copy(alpha = rim * 0.5f),
                0.5f to Color.Transparent,
                1f to Color.Black.copy(alpha = if (isDark) 0.25f else 0.12f),
            ),
            style = Stroke(width = 2f * refractionDp.coerceAtLeast(0f).dp.toPx()),
        )
        drawOutline(
            outline,
            Brush.linearGradient(
                listOf(Color.White.copy(alpha = rim), Color.Transparent, Color.White.copy(alpha = rim * 0.4f)),
            ),
            style = Stroke(width = 2f * 1.dp.toPx()),
        )
    }
}
