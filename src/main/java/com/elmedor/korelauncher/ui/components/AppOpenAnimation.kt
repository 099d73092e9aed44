/*
 * Animates content into place by driving one progress value from 0 to 1 and turning it, per
 * animation type, into scale, vertical offset and pivot inside a graphics layer. The remembered
 * Animatable and the LaunchedEffect use the same key, so a new key creates a fresh progress value
 * and restarts the motion. Spring types with a damping ratio below 1 can carry progress past 1
 * before it settles, and each mapping below either follows that overshoot or clamps it.
 */
package com.elmedor.korelauncher.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.util.lerp
import com.elmedor.korelauncher.data.settings.AppOpenAnimation

/**
 * Plays the chosen opening animation when the modified content appears. A change of `key`
 * retriggers the animation. Transform-only (scale/translate inside graphicsLayer).
 */
fun Modifier.appOpenAnimation(type: AppOpenAnimation, key: Any?): Modifier {
    // NONE returns the receiver unchanged, so no composed block, effect or layer is added.
    if (type == AppOpenAnimation.NONE) return this
    return composed {
        val progress = remember(key) { Animatable(0f) } // 0 = just-appeared, 1 = settled
        LaunchedEffect(key) {
            // Resets to 0 first so that each run starts from the just-appeared pose.
            progress.snapTo(0f)
            // A lower dampingRatio gives more bounce, so MAGNETIC (0.6) and CASCADE (0.7)
            // overshoot the most, while DEPTH (1.0) is critically damped and settles without
            // passing 1.
            val spring = when (type) {
                AppOpenAnimation.CASCADE -> spring<Float>(dampingRatio = 0.7f, stiffness = 700f)
                AppOpenAnimation.MAGNETIC -> spring<Float>(dampingRatio = 0.6f, stiffness = 760f)
                AppOpenAnimation.SETTLE -> spring<Float>(dampingRatio = 0.9f, stiffness = 800f)
                AppOpenAnimation.DEPTH -> spring<Float>(dampingRatio = 1.0f, stiffness = 900f)
                AppOpenAnimation.SMART -> tween<Float>(durationMillis = 240)
                else -> tween<Float>(durationMillis = 220)
            }
            progress.animateTo(1f, spring)
        }
        graphicsLayer {
            val p = progress.value
            when (type) {
                AppOpenAnimation.SETTLE -> {
                    // Rises from slightly below and scales to rest.
                    val s = lerp(0.97f, 1f, p)
                    scaleX = s; scaleY = s
                    // At p = 0.5 the content sits 9 px below rest at scale 0.985.
                    translationY = (1f - p) * 18f
                    transformOrigin = TransformOrigin(0.5f, 0.7f)
                }
                AppOpenAnimation.CASCADE -> {
                    // Slides in from above and settles.
                    val offset = -(1f - p) * 120f
                    translationY = offset
                    // Only the scale is clamped, so the translation follows spring overshoot: at p
                    // = 1.1 the offset becomes +12 px, briefly below rest.
                    val s = lerp(0.99f, 1f, p.coerceIn(0f, 1f))
                    scaleX = s; scaleY = s
                    transformOrigin = TransformOrigin(0.5f, 0f)
                }
                AppOpenAnimation.MAGNETIC -> {
                    // Grows from slightly smaller to rest.
                    val s = lerp(0.90f, 1f, p)
                    scaleX = s; scaleY = s
                    transformOrigin = TransformOrigin(0.5f, 0.55f)
                }
                AppOpenAnimation.DEPTH -> {
                    // Shrinks from a slight zoom-in to rest.
                    val s = lerp(1.035f, 1f, p)
                    // Starts 3.5% enlarged and eases down to exactly 1.
                    scaleX = s; scaleY = s
                    transformOrigin = TransformOrigin(0.5f, 0.45f)
                }
                AppOpenAnimation.SMART -> {
                    val t = p.coerceIn(0f, 1f)
                    val s = lerp(1.03f, 1f, t)
                    scaleX = s; scaleY = s
                    translationY = lerp(10f, 0f, t)
                    transformOrigin = TransformOrigin(0.5f, 0.55f)
                }
                AppOpenAnimation.NONE -> Unit
            }
        }
    }
}
