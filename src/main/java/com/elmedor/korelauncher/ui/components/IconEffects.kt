package com.elmedor.korelauncher.ui.components

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import kotlin.math.sin
import kotlin.random.Random

/**
 * Lightweight, canvas-based effects drawn on top of an app's icon. They're
 * intentionally cheap (simple shapes / tiny gradients).
 */

/* -------- CompositionLocals -------- */

/** Which weather effect is currently active for icon overlays (or NONE). */
val LocalWeatherFx = compositionLocalOf { WeatherFx.NONE }

/** App key -> last opened time in ms, for the dust effect. */
val LocalAppLastOpened = compositionLocalOf { emptyMap<String, Long>() }

/** Whether the "gather dust" effect is enabled. */
val LocalUnusedDustEnabled = compositionLocalOf { false }

/** Apps currently in the fractured state. */
val LocalFracturedPackages = compositionLocalOf { emptySet<String>() }

/** Whether the fracture effect is enabled. */
val LocalFractureEnabled = compositionLocalOf { true }

/* -------- Dust (gather dust) -------- */

/**
 * Returns a 0f..1f "dustiness" level for an app based on how long it's sat
 * unused. Fresh for ~14 days, then ramps to fully dusty over ~16 days. An app
 * the user never opens slowly "collects dust"; one they use regularly stays clean.
 */
fun dustLevelFor(appKey: String, lastOpened: Map<String, Long>): Float {
    val last = lastOpened[appKey] ?: return 0f
    val age = System.currentTimeMillis() - last
    if (age <= DUST_START_MS) return 0f
    // Example: last opened 22 days ago gives (22 − 14) / 16 = 0.5. A missing key, or a time in the
    // future, gives 0.
    return ((age - DUST_START_MS).toFloat() / DUST_RAMP_MS.toFloat()).coerceIn(0f, 1f)
}

private const val DUST_START_MS = 14L * 24 * 60 * 60 * 1000       // ~14 days fresh
private const val DUST_RAMP_MS = (16L * 24 * 60 * 60 * 1000)      // ramp to dusty over ~16 days

/** Dust particles settling over the icon, scaled by [level] (0..1). */
@Composable
fun DustOverlay(appKey: String, level: Float, modifier: Modifier = Modifier) {
    // Levels at or below 0.02 draw nothing at all.
    if (level <= 0.02f) return
    Canvas(modifier) {
        // Seeded by the key and rebuilt on every draw, so an app's specks land in the same places
        // each frame instead of flickering.
        val rnd = Random(appKey.hashCode())
        // One speck per ~1.1 px of the short side, clamped to 40..160. A 100 px icon gets 90
        // specks and a 300 px icon gets 160.
        val n = (((size.minDimension * 0.9f).toInt()).coerceIn(40, 160))
        // faint dusty tint wash
        drawRect(color = Color(0xFF6B5A3E).copy(alpha = 0.10f * level))
        for (i in 0 until n) {
            val x = rnd.nextFloat() * size.width
            val y = rnd.nextFloat() * size.height
            val shade = if (rnd.nextBoolean()) Color.White else Color.Black
            val r = 0.3f + rnd.nextFloat() * 0.7f
            drawCircle(color = shade.copy(alpha = 0.06f * level), radius = r, center = Offset(x, y))
        }
    }
}

/* -------- Fracture -------- */

/**
 * Cracks + shard lines radiating from the icon's centre. The lines stay in the
 * same pattern per app (seeded by [appKey]).
 */
@Composable
fun FractureOverlay(appKey: String, modifier: Modifier = Modifier) {
    Canvas(modifier) {
        // Uses a different seed than the dust, so one app's crack layout doesn't mirror its speck
        // layout. Int overflow in the multiply just wraps.
        val rnd = Random(appKey.hashCode() * 7 + 3)
        val cx = size.width / 2f; val cy = size.height / 2f
        val light = Color.White.copy(alpha = 0.55f)
        val dark = Color.Black.copy(alpha = 0.28f)
        // a web of shard lines radiating to edges
        val rays = 6
        val tips = ArrayList<Offset>(rays)
        for (i in 0 until rays) {
            // Rays are spaced 60° apart, each jittered by up to ±0.25 rad.
            val a = (i.toFloat() / rays) * 2f * Math.PI.toFloat() + (rnd.nextFloat() - 0.5f) * 0.5f
            // Lengths run from 0.42 to 0.54 of the short side, so some tips can pass the edge
            // slightly.
            val len = (size.minDimension * (0.42f + rnd.nextFloat() * 0.12f))
            val tx = cx + kotlin.math.cos(a.toDouble()).toFloat() * len
            val ty = cy + kotlin.math.sin(a.toDouble()).toFloat() * len
            tips.add(Offset(tx, ty))
            // The wide dark stroke goes first so the thin light one stays visible on top.
            drawLine(dark, start = Offset(cx, cy), end = Offset(tx, ty), strokeWidth = 3f, cap = StrokeCap.Round)
            drawLine(light, start = Offset(cx, cy), end = Offset(tx, ty), strokeWidth = 1.4f, cap = StrokeCap.Round)
        }
        // cross-hatch a few midway lines between adjacent tips
        for (i in tips.indices) {
            // Wraps the last tip back to the first to close the ring.
            val a = tips[i]; val b = tips[(i + 1) % tips.size]
            val mx = (a.x + b.x) / 2f; val my = (a.y + b.y) / 2f
            drawLine(light.copy(alpha = 0.3f), start = a, end = Offset(mx, my), strokeWidth = 1f, cap = StrokeCap.Round)
        }
    }
}

/* -------- Weather icon overlays -------- */

/** Subtle per-icon weather decoration for the active effect. */
@Composable
fun WeatherIconOverlay(fx: WeatherFx, modifier: Modifier = Modifier) {
    if (fx == WeatherFx.NONE) return
    val infinite = rememberInfiniteTransition(label = "wx")
    when (fx) {
        WeatherFx.RAIN -> {
            val t by infinite.animateFloat(0f, 1f, infiniteRepeatable(tween(820, easing = LinearEasing), RepeatMode.Restart), label = "rain")
            Canvas(modifier) {
                // a few short slanted rain streaks
                val n = 7
                val len = size.minDimension * 0.30f
                for (i in 0 until n) {
                    val x = (i + 0.5f) / n * size.width
                    // Staggers the streaks by i/n. Example: t = 0.9, i = 3, n = 7 gives 0.33 after
                    // wrapping.
                    val phase = ((t + i.toFloat() / n) % 1f)
                    // Runs from fully above the top (−len) to the bottom edge, so streaks enter
                    // from off-canvas.
                    val y0 = -len + phase * (size.height + len)
                    drawLine(
                        Color(0xFFB3E5FC).copy(alpha = 0.5f),
                        start = Offset(x, y0),
                        end = Offset(x - len * 0.35f, y0 + len),
                        strokeWidth = 2f, cap = StrokeCap.Round
                    )
                }
            }
        }
        WeatherFx.SNOW -> {
            val t by infinite.animateFloat(0f, 1f, infiniteRepeatable(tween(3200, easing = LinearEasing), RepeatMode.Restart), label = "snow")
            Canvas(modifier) {
                // A fixed seed rebuilt on every frame keeps each flake's column steady while it
                // falls.
                val rnd = Random(1234)
                val n = 9
                for (i in 0 until n) {
                    val xf = rnd.nextFloat()
                    val phase = (t + i.toFloat() / n) % 1f
                    val x = xf * size.width + sin(phase * 6.28f + i)
                        .toFloat() * size.width * 0.06f
                    // Spans −3 to height + 3, so flakes appear and vanish just off the edges.
                    val y = phase * (size.height + 6f) - 3f
                    drawCircle(Color.White.copy(alpha = 0.8f), radius = size.minDimension * 0.018f + (i % 3) * 0.6f, center = Offset(x, y))
                }
            }
        }
        WeatherFx.SUN -> {
            val t by infinite.animateFloat(0f, 1f, infiniteRepeatable(tween(12000, easing = LinearEasing), RepeatMode.Restart), label = "sun")
            Canvas(modifier) {
                // a soft warm sun drifting across
                val cx = size.width * (t * 1.4f - 0.2f)
                val cy = size.height * (0.0f + t * 1.0f)
                val r = size.minDimension * 0.5f
                drawCircle(
                    Brush.radialGradient(listOf(Color(0xFFFFF3C4).copy(alpha = 0.5f), Color(0xFFFFF3C4).copy(alpha = 0f)), center = Offset(cx, cy), radius = r),
                    radius = r, center = Offset(cx, cy)
                )
            }
        }
        // Required for an exhaustive when. NONE has already returned above.
        WeatherFx.NONE -> Unit
    }
}
