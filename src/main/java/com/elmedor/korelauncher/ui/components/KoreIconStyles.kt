/*
 * Renders icon-style preview tiles and turns each icon style into a tile brush and glyph color
 * built from a themed accent pair. rememberKoreIconPaint maps a style plus the accent and onAccent
 * colors to a KoreIconPaint. The swatch reads that paint's glass flag, tile and glyph to choose
 * its background and tint its glyph. shiftLightness moves the accent along HSL lightness to make
 * the two stops of the gradient styles. LocalKoreIconStyle carries the chosen style down the
 * composition and falls back to OFF.
 */
package com.elmedor.korelauncher.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.RadialGradientShader
import androidx.compose.ui.graphics.Shader
import androidx.compose.ui.graphics.ShaderBrush
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.elmedor.korelauncher.data.settings.KoreIconStyle
import com.elmedor.korelauncher.ui.theme.KoreTheme
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/** Icon style provided to the composition; defaults to OFF. */
val LocalKoreIconStyle = compositionLocalOf { KoreIconStyle.OFF }

/**
 * One tappable icon-style tile: the style rendered over a neutral badge so it previews
 * the effect (tile fill, tinted glyph, glass) without needing a real app icon.
 *
 * If [glyphMask] is supplied, the swatch paints *that* as its glyph, tinted with the
 * style's glyph color; without it a neutral disc stands in.
 */
@Composable
fun KoreIconStyleSwatch(
    style: KoreIconStyle,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    glyphMask: ImageBitmap? = null,
) {
    // The paint is remembered per style and themed colors, so a recomposition caused only by
    // selection reuses the same brushes.
    val paint = rememberKoreIconPaint(style)
    // The 30 is a percent of the tile's shorter side, and the same shape drives both clip and
    // border so the selection ring follows the clipped outline.
    val shape = RoundedCornerShape(30)
    Column(
        modifier = modifier.clickable(onClick = onClick),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(
            modifier = Modifier
                .size(58.dp)
                .clip(shape)
                .then(
                    when {
                        // Order matters: OFF is tested before the paint so it always gets
                        // surfaceVariant, and glass is tested before tile. MINIMAL has no tile and
                        // no glass, so it falls through to a bare tile with only the glyph.
                        style == KoreIconStyle.OFF -> Modifier.background(KoreTheme.colors.surfaceVariant)
                        paint.glass -> Modifier.background(KoreTheme.colors.onSurface.copy(alpha = 0.14f))
                        paint.tile != null -> Modifier.background(paint.tile)
                        else -> Modifier
                    },
                )
                .then(
                    if (selected) Modifier.border(2.dp, KoreTheme.colors.accent, shape)
                    else Modifier,
                ),
            contentAlignment = Alignment.Center,
        ) {
            // OFF shows a dash in place of any glyph, so its paint's glyph color is never drawn
            // here.
            if (style == KoreIconStyle.OFF) {
                Text("—", color = KoreTheme.colors.onSurfaceMuted, fontSize = 20.sp)
            } else {
                // Without a supplied glyph, stand in for the icon artwork with a simple
                // avatar disc.
                if (glyphMask != null) {
                    // The painter is rebuilt only when the bitmap changes, and the tint replaces
                    // every pixel's color so only the mask's alpha shape shows.
                    Image(
                        painter = remember(glyphMask) { BitmapPainter(glyphMask) },
                        contentDescription = null,
                        modifier = Modifier.size(34.dp),
                        contentScale = ContentScale.Fit,
                        colorFilter = ColorFilter.tint(paint.glyph),
                    )
                } else {
                    // Both boxes are centered by contentAlignment, so the second one's 11dp offset
                    // puts a small rounded square over the disc's lower right.
                    Box(modifier = Modifier.size(24.dp).clip(CircleShape).background(paint.glyph))
                    Box(modifier = Modifier.offset(11.dp, 11.dp).size(13.dp).clip(RoundedCornerShape(4.dp)).background(paint.glyph))
                }
            }
        }
        Spacer(Modifier.height(6.dp))
        Text(
            text = stringResource(style.labelRes),
            color = if (selected) KoreTheme.colors.accent else KoreTheme.colors.onSurfaceMuted,
            fontSize = 11.sp,
            fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
        )
    }
}

/**
 * Maps a style to its tile brush, glyph color and glass flag, recomputed only when the style or
 * either themed color changes.
 */
@Composable
fun rememberKoreIconPaint(style: KoreIconStyle): KoreIconPaint {
    val (accent, onAccent) = rememberThemedIconColors()
    return remember(style, accent, onAccent) {
        when (style) {
            KoreIconStyle.OFF -> KoreIconPaint(tile = null, glyph = onAccent)
            // Two equal stops keep SOLID a flat fill while still typing the tile as a Brush.
            KoreIconStyle.SOLID -> KoreIconPaint(
                tile = Brush.linearGradient(listOf(accent, accent)),
                glyph = onAccent,
            )
            KoreIconStyle.GRADIENT -> KoreIconPaint(
                tile = Brush.linearGradient(
                    listOf(accent.shiftLightness(0.10f), accent.shiftLightness(-0.10f)),
                ),
                glyph = onAccent,
            )
            // createShader gets the drawn size, so on a 58dp tile the highlight centers at 30%
            // across and 25% down, with a radius of 29dp.
            KoreIconStyle.AURORA -> KoreIconPaint(
                tile = object : ShaderBrush() {
                    override fun createShader(size: Size): Shader = RadialGradientShader(
                        center = Offset(size.width * 0.3f, size.height * 0.25f),
                        radius = size.minDimension / 2f,
                        colors = listOf(accent.shiftLightness(0.16f), accent.shiftLightness(-0.12f)),
                    )
                },
                glyph = onAccent,
            )
            // There is no tile here; the swatch paints a translucent onSurface wash instead.
            KoreIconStyle.GLASS -> KoreIconPaint(tile = null, glyph = onAccent, glass = true)
            // KNOCKOUT swaps the roles, with an onAccent tile and an accent glyph.
            KoreIconStyle.KNOCKOUT -> KoreIconPaint(
                tile = Brush.linearGradient(listOf(onAccent, onAccent)),
                glyph = accent,
            )
            // This is the same paint as OFF, so callers tell them apart by style.
            KoreIconStyle.MINIMAL -> KoreIconPaint(tile = null, glyph = onAccent)
        }
    }
}

/** Lightens or darkens this color along HSL lightness so gradients stay on-hue. */
private fun Color.shiftLightness(amount: Float): Color {
    // This is a standard RGB to HSL conversion. For example, pure red (1,0,0) gives delta 1, l
    // 0.5, hue 0 and s 1, and +0.10 yields l 0.6.
    val r = red
    val g = green
    val b = blue
    val maxC = max(r, max(g, b))
    val minC = min(r, min(g, b))
    val delta = maxC - minC
    val l = (maxC + minC) / 2f
    val h = when {
        // Grays have no hue, so 0 is used and saturation becomes 0 below.
        delta < 1e-4f -> 0f
        // rem keeps the dividend's sign, so a negative hue here is wrapped by the +360 step.
        maxC == r -> ((g - b) / delta).rem(6f) * 60f
        maxC == g -> ((b - r) / delta + 2f) * 60f
        else -> ((r - g) / delta + 4f) * 60f
    }.let { if (it < 0f) it + 360f else it }
    // The divisor is floored so l near 0 or 1 cannot divide by zero.
    val s = if (delta < 1e-4f) 0f else delta / (1f - abs(2f * l - 1f)).coerceAtLeast(1e-4f)
    // Lightness is clamped to 0.04..0.96 so shifted stops never reach black or white. Color.hsl is
    // called with its default alpha of 1.
    return Color.hsl(h, s.coerceIn(0f, 1f), (l + amount).coerceIn(0.04f, 0.96f))
}
