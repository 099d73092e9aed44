/*
 * Plays short icon effects in a popup that does not take focus and may extend past the window
 * edges, centred on a point in window coordinates: a removal effect (pixel burst or black-hole
 * shrink) and a sparkle burst. Each public overlay sizes a square box as a multiple of the icon
 * size and positions the popup with centerProvider so the box centre sits on the anchor. It then
 * hands drawing to a private composable. Each effect drives one Animatable from 0 to 1 inside a
 * LaunchedEffect, reads its value in draw or graphicsLayer lambdas, and calls onFinished after the
 * tween returns. A degenerate style or size calls onFinished at once without composing a popup.
 */
package com.elmedor.korelauncher.ui.components

import android.graphics.Bitmap
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupPositionProvider
import androidx.compose.ui.window.PopupProperties
import com.elmedor.korelauncher.data.settings.RemovalAnimation
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.sin
import kotlin.random.Random

/**
 * Dispatches to the requested removal style, anchored at the icon centre in
 * window coordinates with the icon's on-screen size. Invokes onFinished when
 * the effect has played, or right away for `NONE` or an empty icon size.
 */
@Composable
fun IconRemovalOverlay(
    bitmap: ImageBitmap,
    anchor: Offset,
    iconSizePx: Float,
    style: RemovalAnimation,
    onFinished: () -> Unit,
) {
    // No popup is composed here, but the caller still gets its callback from a LaunchedEffect on
    // entering composition.
    if (style == RemovalAnimation.NONE || iconSizePx <= 0f) {
        LaunchedEffect(Unit) { onFinished() }
        return
    }
    // Shared box: a few times the icon so particles have room to spray.
    val boxPx = iconSizePx * 4.6f
    // A new provider is built when the anchor or box size changes, so the popup re-centres on the
    // new point.
    val positionProvider = remember(anchor, boxPx) { centerProvider(anchor) }

    // With clipping disabled, a burst near a screen edge is not pushed inward. Because the popup
    // is not focusable, it does not take focus from the underlying window.
    Popup(
        popupPositionProvider = positionProvider,
        properties = PopupProperties(
            focusable = false,
            clippingEnabled = false,
        ),
    ) {
        // Converting boxPx to dp with the current density makes the inner Canvas exactly boxPx
        // pixels wide. The effects find their centre from that size.
        Box(
            modifier = Modifier.size(with(LocalDensity.current) { boxPx.toDp() }),
            contentAlignment = Alignment.TopStart,
        ) {
            // The else branch covers any style without a drawing here and finishes immediately, so
            // the caller is never left waiting.
            when (style) {
                RemovalAnimation.PIXEL_BURST -> PixelBurst(bitmap, iconSizePx, boxPx, onFinished)
                RemovalAnimation.BLACK_HOLE -> BlackHoleSuck(bitmap, iconSizePx, boxPx, onFinished)
                else -> LaunchedEffect(Unit) { onFinished() }
            }
        }
    }
}

/**
 * Popup position provider that centres the popup on [anchor].
 */
private fun centerProvider(anchor: Offset): PopupPositionProvider =
    object : PopupPositionProvider {
        // The anchor bounds are ignored, and toInt truncates the result. With an anchor at (300,
        // 500) and 460×460 content, the popup's top-left is (70, 270).
        override fun calculatePosition(
            anchorBounds: IntRect,
            windowSize: IntSize,
            layoutDirection: LayoutDirection,
            popupContentSize: IntSize,
        ): IntOffset = IntOffset(
            x = (anchor.x - popupContentSize.width / 2f).toInt(),
            y = (anchor.y - popupContentSize.height / 2f).toInt(),
        )
    }

/** One pixel of the icon flying out from its home cell. */
private class Particle(
    val homeX: Float,
    val homeY: Float,
    val color: Color,
    val vx: Float,
    val vy: Float,
)

// 1) PIXEL BURST — the icon dissolves into tiny pixels streaming up and out.
@Composable
private fun PixelBurst(
    bitmap: ImageBitmap,
    iconSizePx: Float,
    boxPx: Float,
    onFinished: () -> Unit,
) {
    /**
     * An 11×11 downscale yields at most 121 particles, one per cell.
     */
    val grid = 11
    /**
     * Remembering the list keeps each particle's random velocity fixed across frames. It is
     * rebuilt only when the bitmap or size changes.
     */
    val particles = remember(bitmap, iconSizePx) {
        val src = bitmap.asAndroidBitmap()
        // If scaling throws, scaled is null and the list stays empty. The canvas then draws
        // nothing, but the timer still runs and calls onFinished.
        val scaled = runCatching { Bitmap.createScaledBitmap(src, grid, grid, true) }.getOrNull()
        // The seed depends only on the bitmap dimensions, so equal-sized icons spray identically;
        // a 192×192 bitmap gives seed 6144.
        val rng = Random(bitmap.width * 31 + bitmap.height)
        val cell = iconSizePx / grid
        ArrayList<Particle>(grid * grid).apply {
            if (scaled != null) for (gy in 0 until grid) for (gx in 0 until grid) {
                val px = scaled.getPixel(gx, gy)
                // Cells whose alpha is below 28 of 255 produce no particle, so transparent corners
                // stay empty.
                if (((px ushr 24) and 0xFF) < 28) continue
                // Homes are centred on the origin: gx 0 gives −5 cells, gx 10 gives +5 cells, and
                // gx 5 gives 0.
                val hx = (gx - grid / 2f + 0.5f) * cell
                val hy = (gy - grid / 2f + 0.5f) * cell
                // The clamp avoids dividing by zero for the centre cell. Its radial push is zero,
                // so that cell moves by jitter alone.
                val dist = hypot(hx, hy).coerceAtLeast(1f)
                // The speed ranges from 1.0 to 2.6 icon sizes over the whole animation.
                val speed = iconSizePx * (1.0f + rng.nextFloat() * 1.6f)
                // The extra −0.4 icon size on vy biases every particle upward, because Y grows
                // downward.
                add(
                    Particle(
                        homeX = hx,
                        homeY = hy,
                        color = Color(px),
                        vx = (hx / dist) * speed + (rng.nextFloat() - 0.5f) * iconSizePx * 1.05f,
                        vy = (hy / dist) * speed + (rng.nextFloat() - 0.5f) * iconSizePx * 1.05f - iconSizePx * 0.4f,
                    ),
                )
            }
        }
    }
    /**
     * LaunchedEffect(Unit) runs once, so recomposition does not restart the animation. If the
     * effect is cancelled, animateTo throws and onFinished is skipped.
     */
    val progress = remember { Animatable(0f) }
    LaunchedEffect(Unit) {
        progress.animateTo(1f, tween(760, easing = LinearOutSlowInEasing))
        onFinished()
    }

    val cell = iconSizePx / grid
    val boxDp = with(LocalDensity.current) { boxPx.toDp() }
    Canvas(modifier = Modifier.size(boxDp)) {
        val cx = size.width / 2f
        val cy = size.height / 2f
        val t = progress.value
        // The fade is quadratic: t 0.5 gives alpha 0.75, and t 1 gives 0.
        val alpha = (1f - t * t).coerceIn(0f, 1f)
        // Velocity + gravity pull (Y grows downward, so gravity pulls down).
        val gravity = iconSizePx * 1.6f * t * t
        // Particles shrink to 60% of a cell by the end.
        val particleSize = cell * (1f - t * 0.4f)
        val half = particleSize / 2f
        for (p in particles) {
            // For a 100 px icon at t 1, gravity has added 160 px downward on top of the full
            // velocity.
            val x = cx + p.homeX + p.vx * t
            val y = cy + p.homeY + p.vy * t + gravity
            drawRect(
                color = p.color.copy(alpha = p.color.alpha * alpha),
                topLeft = Offset(x - half, y - half),
                size = Size(particleSize, particleSize),
            )
        }
    }
}

// 2) BLACK HOLE SUCK — the icon spirals and shrinks into a dark vortex.
@Composable
private fun BlackHoleSuck(
    bitmap: ImageBitmap,
    iconSizePx: Float,
    boxPx: Float,
    onFinished: () -> Unit,
) {
    val progress = remember { Animatable(0f) }
    LaunchedEffect(Unit) {
        progress.animateTo(1f, tween(640, easing = FastOutSlowInEasing))
        onFinished()
    }

    val boxDp = with(LocalDensity.current) { boxPx.toDp() }
    // The painter is remembered per bitmap, so it is not recreated on each recomposition.
    val painter = remember(bitmap) { BitmapPainter(bitmap) }

    Box(modifier = Modifier.size(boxDp), contentAlignment = Alignment.Center) {
        // The vortex: a dark void growing as the icon is consumed, fading at the
        // very end so it reads as collapsing into the hole.
        Canvas(modifier = Modifier.size(boxDp)) {
            val t = progress.value
            // The radius grows fast, then levels off: t 0.5 gives 0.75 of the maximum, which is
            // 0.62 of the icon size.
            val rEase = 1f - (1f - t).let { it * it } // ease-in growth
            val radius = iconSizePx * 0.62f * rEase
            // The hole stays opaque until t 0.82, then fades linearly over the remaining 0.18; t
            // 0.91 gives alpha 0.5.
            val holeAlpha = if (t < 0.82f) 1f else (1f - (t - 0.82f) / 0.18f).coerceIn(0f, 1f)
            // At t 0 the radius is zero, so nothing is drawn.
            if (radius > 0f) {
                drawCircle(
                    color = Color(0xFF0A0A0F).copy(alpha = holeAlpha),
                    radius = radius,
                    center = Offset(size.width / 2f, size.height / 2f),
                )
            }
        }
        // The icon itself: shrinks, spins, and fades as it's pulled in.
        Image(
            painter = painter,
            contentDescription = null,
            modifier = Modifier
                .size(with(LocalDensity.current) { iconSizePx.toDp() })
                .graphicsLayer {
                    // Reading progress inside graphicsLayer updates only the layer each frame, not
                    // the composition.
                    val t = progress.value
                    val ease = t * t // accelerating suck-in
                    // The scale follows 1−t²: t 0.5 gives 0.75, and t 1 gives 0.
                    scaleX = (1f - ease).coerceIn(0f, 1f)
                    scaleY = (1f - ease).coerceIn(0f, 1f)
                    // The icon turns 210 degrees over the whole animation.
                    rotationZ = 210f * t
                    // The alpha follows 1−t³, so it is still 0.875 at t 0.5 and drops late.
                    alpha = (1f - ease * t).coerceIn(0f, 1f)
                },
        )
    }
}

private class Spark(
    val angle: Float,      // outward direction
    val dist: Float,       // px to travel before settling
    val size: Float,       // base dot size
    val phase: Float,      // 0..1 delay so sparks pop at slightly different times
)

/**
 * Plays a short sparkle burst centred on [anchor] (window coordinates) and
 * invokes [onFinished] when it has played.
 */
@Composable
fun IconSparkleOverlay(
    anchor: Offset,
    iconSizePx: Float,
    onFinished: () -> Unit,
) {
    if (iconSizePx <= 0f) {
        LaunchedEffect(Unit) { onFinished() }
        return
    }
    /**
     * The farthest reach is a 0.46 base plus up to 0.70 dist, about 1.16 icon sizes from centre.
     * The 2.6 box has a half-width of 1.3, leaving room for the dots.
     */
    val boxPx = iconSizePx * 2.6f

    /**
     * Unlike the removal overlay, this provider is keyed only on the anchor.
     */
    val positionProvider = remember(anchor) { centerProvider(anchor) }

    Popup(
        popupPositionProvider = positionProvider,
        properties = PopupProperties(
            focusable = false,
            clippingEnabled = false,
        ),
    ) {
        Box(
            modifier = Modifier.size(with(LocalDensity.current) { boxPx.toDp() }),
            contentAlignment = Alignment.TopStart,
        ) {
            SparkleBurst(iconSizePx, boxPx, onFinished)
        }
    }
}

@Composable
private fun SparkleBurst(
    iconSizePx: Float,
    boxPx: Float,
    onFinished: () -> Unit,
) {
    val base = iconSizePx * 0.46f // start just outside the icon
    val count = 11
    val sparks = remember(iconSizePx) {
        // The seed comes from the truncated icon size; 96 px gives 685.
        val rng = Random(iconSizePx.toInt() * 7 + 13)
        // Base angles are spaced 2π/11 apart, and jitter shifts each one by up to ±0.25 rad.
        List(count) { i ->
            val baseAngle = (i / count.toFloat()) * (2f * Math.PI.toFloat())
            // Jitter so the ring isn't perfectly uniform.
            val jitter = (rng.nextFloat() - 0.5f) * 0.5f
            Spark(
                angle = baseAngle + jitter,
                dist = iconSizePx * (0.30f + rng.nextFloat() * 0.4f),
                size = iconSizePx * (0.05f + rng.nextFloat() * 0.06f),
                phase = rng.nextFloat() * 0.18f,
            )
        }
    }

    val progress = remember { Animatable(0f) }
    LaunchedEffect(Unit) {
        // With no easing given, the tween uses the Compose default curve over 560 ms.
        progress.animateTo(1f, tween(560))
        onFinished()
    }

    val accent = Color(0xFFFFE08A)

    val boxDp = with(LocalDensity.current) { boxPx.toDp() }
    Canvas(modifier = Modifier.size(boxDp)) {
        val cx = size.width / 2f
        val cy = size.height / 2f
        val t = progress.value
        val fade = (1f - t).coerceIn(0f, 1f)

        // Soft central flash that blooms then vanishes.
        val flashAlpha = fade * 0.5f
        // The gradient is transparent at the centre and at the rim and peaks midway. This draws a
        // ring that widens from base to 1.5 × base.
        if (flashAlpha > 0f) {
            val flashR = base * (1f + t * 0.5f)
            drawCircle(
                brush = Brush.radialGradient(
                    colors = listOf(accent.copy(alpha = 0f), accent.copy(alpha = flashAlpha), accent.copy(alpha = 0f)),
                    center = Offset(cx, cy),
                    radius = flashR,
                ),
                radius = flashR,
                center = Offset(cx, cy),
            )
        }

        for (s in sparks) {
            // Each spark has its own time window shifted by phase.
            val sp = ((t - s.phase) / (1f - s.phase).coerceAtLeast(0.05f)).coerceIn(0f, 1f)
            // The motion eases out, so sp 0.5 has already covered 0.75 of dist.
            val spEase = 1f - (1f - sp) * (1f - sp)
            val d = base + s.dist * spEase
            val px = cx + cos(s.angle) * d
            val py = cy + sin(s.angle) * d
            val a = (1f - sp).coerceIn(0f, 1f)
            // A spark's radius shrinks from its full size to half as it fades to transparent.
            val r = s.size * (a * 0.5f + 0.5f)
            drawCircle(color = accent.copy(alpha = a), radius = r, center = Offset(px, py))
        }
    }
}
