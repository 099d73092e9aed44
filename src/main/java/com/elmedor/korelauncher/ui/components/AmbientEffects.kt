/*
 * Draws looping ambient particle animations over the full available area, and AmbientEffectOverlay
 * picks which one from a setting value. Each overlay builds a fixed particle list from its own
 * seed, remembered per count, and reads a clock from ambientClock that runs linearly from 0 to 1
 * and then restarts. On each frame, inside a Canvas, every particle's position, radius, color and
 * alpha are computed from that clock value and the particle's random fields, so no particle state
 * is changed between frames. Positions are fractions scaled by the canvas width and height, so the
 * layout fits any size.
 */
package com.elmedor.korelauncher.ui.components

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import com.elmedor.korelauncher.data.settings.AmbientEffect
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin
import kotlin.random.Random

/**
 * Random traits for one particle. Every field lies in [0, 1) except speed, which lies in [0.6,
 * 1.6). Each overlay scales these fractions into pixels, alpha or color.
 */
private data class AmbientParticle(
    val x: Float,
    val y: Float,
    val phase: Float,
    val speed: Float,
    val size: Float,
    val sway: Float,
    val tint: Float,
)

private fun particles(count: Int, seed: Int): List<AmbientParticle> {
    /**
     * A fixed seed makes the sequence repeatable, so each overlay gets the same layout on every
     * recomposition and every run. Each overlay uses its own seed, so the effects don't share a
     * pattern.
     */
    val rng = Random(seed)
    return List(count) {
        AmbientParticle(
            x = rng.nextFloat(),
            y = rng.nextFloat(),
            phase = rng.nextFloat(),
            speed = 0.6f + rng.nextFloat(),
            size = rng.nextFloat(),
            sway = rng.nextFloat(),
            tint = rng.nextFloat(),
        )
    }
}

@Composable
private fun ambientClock(durationMillis: Int, label: String): Float {
    // Reading value during composition subscribes the caller, so it recomposes on every frame and
    // its Canvas redraws with the new t.
    val transition = rememberInfiniteTransition(label = label)
    return transition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis, easing = LinearEasing),
            repeatMode = RepeatMode.Restart,
        ),
        label = label + "T",
    ).value
}

@Composable
fun AmbientEffectOverlay(effect: AmbientEffect, modifier: Modifier = Modifier) {
    // NONE draws nothing. Each other effect forwards the caller's modifier to its own full-size
    // overlay.
    when (effect) {
        AmbientEffect.NONE -> Unit
        AmbientEffect.RAIN -> RainOverlay(modifier)
        AmbientEffect.SNOW -> SnowOverlay(modifier)
        AmbientEffect.FIREFLIES -> FirefliesOverlay(modifier)
        AmbientEffect.EMBERS -> EmbersOverlay(modifier)
        AmbientEffect.BUBBLES -> BubblesOverlay(modifier)
        AmbientEffect.STARS -> StarsOverlay(modifier)
        AmbientEffect.PETALS -> PetalsOverlay(modifier)
        AmbientEffect.METEORS -> MeteorsOverlay(modifier)
    }
}

@Composable
fun SnowOverlay(
    modifier: Modifier = Modifier,
    flakeCount: Int = 70,
    color: Color = Color.White,
) {
    // Keyed on flakeCount, so the list is rebuilt only when the count changes.
    val flakes = remember(flakeCount) { particles(flakeCount, 11) }
    val t = ambientClock(9000, "snow")
    Canvas(modifier = modifier.fillMaxSize()) {
        val w = size.width
        val h = size.height
        flakes.forEach { f ->
            val y = (t * f.speed + f.phase).rem(1f) * (h + 40f) - 20f
            // Sideways drift runs two full sine periods per clock cycle. Its amplitude is up to
            // 4.5% of the width, scaled by sway.
            val drift = sin((t * 2f + f.phase) * 2f * PI.toFloat()) * f.sway * w * 0.045f
            val x = f.x * w + drift
            val r = 1.4f + f.size * 2.6f
            drawCircle(color = color.copy(alpha = 0.16f + f.size * 0.24f), radius = r, center = Offset(x, y))
        }
    }
}

@Composable
fun FirefliesOverlay(
    modifier: Modifier = Modifier,
    flyCount: Int = 26,
) {
    val flies = remember(flyCount) { particles(flyCount, 23) }
    val t = ambientClock(14000, "fireflies")
    Canvas(modifier = modifier.fillMaxSize()) {
        val w = size.width
        val h = size.height
        flies.forEach { f ->
            val ang = (t + f.phase) * 2f * PI.toFloat()
            val x = f.x * w + sin(ang) * w * 0.10f * (0.5f + f.sway)
            val y = f.y * h + cos(ang * 2f) * h * 0.055f * (0.5f + f.size)
            // Six glow pulses per cycle, mapped from the sine's -1..1 range to 0..1. The alpha on
            // the next line then swings between 0.35 and 1.
            val pulse = ((sin((t * 6f + f.phase) * 2f * PI.toFloat()) + 1f) / 2f)
            val a = 0.35f + pulse * 0.65f
            val r = 1.6f + f.size * 1.8f
            // Warm yellow. Green falls from 0.88 to 0.76 and blue rises from 0.45 to 0.65 as tint
            // grows.
            val c = Color(1f, 0.88f - f.tint * 0.12f, 0.45f + f.tint * 0.2f)
            // A wide faint halo at 4.5 times the radius, drawn first so the brighter core sits on
            // top.
            drawCircle(color = c.copy(alpha = a * 0.10f), radius = r * 4.5f, center = Offset(x, y))
            drawCircle(color = c.copy(alpha = a * 0.55f), radius = r, center = Offset(x, y))
        }
    }
}

@Composable
fun EmbersOverlay(
    modifier: Modifier = Modifier,
    emberCount: Int = 48,
) {
    val embers = remember(emberCount) { particles(emberCount, 37) }
    val t = ambientClock(7500, "embers")
    Canvas(modifier = modifier.fillMaxSize()) {
        val w = size.width
        val h = size.height
        embers.forEach { e ->
            val p = (t * e.speed + e.phase).rem(1f)
            val x = e.x * w + sin((t * 2f + e.phase) * 2f * PI.toFloat()) * e.sway * w * 0.06f
            // p=0 puts the ember at the bottom edge and p=1 puts it at -0.05h, just above the top.
            val y = h - p * h * 1.05f
            // Alpha fades with the square of the remaining life. At p=0.5, only a quarter of the
            // base alpha is left.
            val a = (1f - p) * (1f - p) * (0.3f + e.size * 0.35f)
            val r = 1.2f + e.size * 2.2f * (1f - p)
            // Green drops from 0.52 to 0.24 and blue from 0.18 to 0, so embers shift from orange
            // toward red as they rise.
            val c = Color(1f, 0.52f - p * 0.28f, (1f - p) * 0.18f)
            drawCircle(color = c.copy(alpha = a), radius = r, center = Offset(x, y))
        }
    }
}

@Composable
fun BubblesOverlay(
    modifier: Modifier = Modifier,
    bubbleCount: Int = 32,
    color: Color = Color.White,
) {
    val bubbles = remember(bubbleCount) { particles(bubbleCount, 53) }
    val t = ambientClock(11000, "bubbles")
    Canvas(modifier = modifier.fillMaxSize()) {
        val w = size.width
        val h = size.height
        bubbles.forEach { b ->
            val r = 3f + b.size * 13f
            // y runs from h+r at the bottom to -r at the top, so each bubble is fully off screen
            // at both ends. Bigger bubbles rise faster because the rate is scaled by (0.5+size).
            val y = h + r - ((t * (0.5f + b.size) * b.speed + b.phase) % 1f) * (h + r * 2f)
            val x = b.x * w + sin((t * 3f + b.phase) * 2f * PI.toFloat()) * b.sway * w * 0.03f
            // The bubble is three layers: a faint fill, a stroked rim, and a small highlight
            // offset up and to the left.
            drawCircle(color = color.copy(alpha = 0.05f), radius = r, center = Offset(x, y))
            drawCircle(
                color = color.copy(alpha = 0.2f + b.size * 0.12f),
                radius = r,
                center = Offset(x, y),
                style = Stroke(width = 1.1f),
            )
            drawCircle(
                color = color.copy(alpha = 0.28f),
                radius = r * 0.16f,
                center = Offset(x - r * 0.34f, y - r * 0.34f),
            )
        }
    }
}

@Composable
fun StarsOverlay(
    modifier: Modifier = Modifier,
    starCount: Int = 72,
    color: Color = Color.White,
) {
    val stars = remember(starCount) { particles(starCount, 71) }
    val t = ambientClock(6000, "stars")
    Canvas(modifier = modifier.fillMaxSize()) {
        val w = size.width
        val h = size.height
        stars.forEach { s ->
            val x = s.x * w
            val y = s.y * h
            // Twinkle frequency is a whole multiple of the clock so the loop stays seamless.
            val wave = (sin((t * (2f + (s.tint * 3f).toInt()) + s.phase) * 2f * PI.toFloat()) + 1f) / 2f
            val twinkle = 0.45f + 0.55f * wave
            val a = (0.14f + s.size * 0.46f) * twinkle
            val r = 0.8f + s.size * 1.5f
            drawCircle(color = color.copy(alpha = a), radius = r, center = Offset(x, y))
            // Only the largest stars, about one in seven with uniform size, get a cross-shaped
            // flare. With size=0.9, r=2.15 and the arm reaches up to about 11.8 px.
            if (s.size > 0.86f) {
                val arm = r * 5.5f * (0.6f + 0.4f * wave)
                drawLine(
                    color = color.copy(alpha = a * 0.5f),
                    start = Offset(x - arm, y),
                    end = Offset(x + arm, y),
                    strokeWidth = 0.9f,
                    cap = StrokeCap.Round,
                )
                drawLine(
                    color = color.copy(alpha = a * 0.5f),
                    start = Offset(x, y - arm),
                    end = Offset(x, y + arm),
                    strokeWidth = 0.9f,
                    cap = StrokeCap.Round,
                )
            }
        }
    }
}

@Composable
fun MeteorsOverlay(
    modifier: Modifier = Modifier,
    meteorCount: Int = 6,
    color: Color = Color.White,
) {
    val meteors = remember(meteorCount) { particles(meteorCount, 97) }
    val t = ambientClock(6500, "meteors")
    Canvas(modifier = modifier.fillMaxSize()) {
        val w = size.width
        val h = size.height
        meteors.forEach { m ->
            val progress = (t * (0.35f + m.speed * 0.35f) + m.phase).rem(1f)
            // Streak only flies during a short window; the rest of the cycle is dark.
            if (progress > 0.2f) return@forEach
            // p rescales the 0 to 0.2 flight window to 0..1. For example, progress 0.1 gives
            // p=0.5.
            val p = progress / 0.2f
            val len = (0.10f + m.size * 0.13f) * h
            // Start columns spread from -0.1w to 1.1w, so streaks can enter across the edges.
            val startX = m.x * w * 1.2f - w * 0.10f
            val travel = (h + len) * p
            // The head moves from -len, where the whole streak is above the top, down to h. It
            // travels 0.42 px sideways per vertical px.
            val hy = -len + travel
            val hx = startX + travel * 0.42f
            // Fade in fast, fade out over the tail of the trip.
            val fade = when {
                p < 0.15f -> p / 0.15f
                // For example, p=0.85 gives 0.15/0.3 = 0.5. The ramp reaches 0 at p=1.
                p > 0.7f -> ((1f - p) / 0.3f).coerceIn(0f, 1f)
                else -> 1f
            }
            val base = 0.28f + m.size * 0.30f
            drawMeteor(color, hx, hy, len, fade * base)
        }
    }
}

private fun DrawScope.drawMeteor(
    color: Color,
    headX: Float,
    headY: Float,
    trail: Float,
    alpha: Float,
) {
    // Gradient trail: a few segments fading toward the tail, bright head.
    val segs = 3
    for (i in 0 until segs) {
        // Segments step back along (-0.42, -1), which is the reverse of the head's motion, so the
        // trail lies behind it. Over the three segments, the alpha factor runs 0.7, 0.47, 0.23 and
        // the widths run 3.0, 2.2, 1.4.
        val t0 = i / segs.toFloat()
        val t1 = (i + 1) / segs.toFloat()
        val a = alpha * (1f - t0) * 0.7f
        drawLine(
            color = color.copy(alpha = a),
            start = Offset(headX - trail * 0.42f * t0, headY - trail * t0),
            end = Offset(headX - trail * 0.42f * t1, headY - trail * t1),
            strokeWidth = 0.6f + (1f - t0) * 2.4f,
            cap = StrokeCap.Round,
        )
    }
    drawCircle(color = color.copy(alpha = alpha), radius = 1.9f, center = Offset(headX, headY))
}

@Composable
fun PetalsOverlay(
    modifier: Modifier = Modifier,
    petalCount: Int = 38,
) {
    val petals = remember(petalCount) { particles(petalCount, 89) }
    val t = ambientClock(12000, "petals")
    Canvas(modifier = modifier.fillMaxSize()) {
        val w = size.width
        val h = size.height
        petals.forEach { p ->
            val fall = ((t * p.speed + p.phase).rem(1f)) * (h + 60f) - 30f
            val sway = sin((t + p.phase) * 2f * PI.toFloat()) * p.sway * w * 0.13f
            val x = p.x * w + sway
            // This local shadows DrawScope.size, so later uses of size in this lambda mean this
            // pixel length, not the canvas size.
            val size = 5f + p.size * 8f
            // simulate tumbling: oval whose width breathes with rotation
            val spin = abs(cos((t * 3f + p.phase) * 2f * PI.toFloat())) * 0.62f + 0.18f
            // Pink tones. Green runs from 0.62 to 0.90 and blue from 0.70 to 0.88 as tint grows.
            val c = Color(1f, 0.62f + p.tint * 0.28f, 0.7f + p.tint * 0.18f)
            drawOval(
                color = c.copy(alpha = 0.2f + p.size * 0.18f),
                topLeft = Offset(x - size * spin / 2f, fall - size / 2f),
                size = Size(size * spin, size),
            )
        }
    }
}
