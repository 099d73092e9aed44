package com.elmedor.korelauncher.ui.components

import android.provider.Settings
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FiniteAnimationSpec
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay

const val KORE_DRAWER_FLING_VELOCITY = 280f

/** Respect the system "Animator duration scale" — false when animations are disabled. */
@Composable
fun koreMotionEnabled(): Boolean {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    // Re-read on configuration change. If the setting cannot be read, motion stays enabled.
    return remember(context, configuration) {
        runCatching {
            Settings.Global.getFloat(
                context.contentResolver,
                Settings.Global.ANIMATOR_DURATION_SCALE,
                1f,
            ) > 0f
        }.getOrDefault(true)
    }
}

/** Tween for enter motion; Decelerate easing only. No overshoot. */
fun <T> koreEnterTween(durationMillis: Int = 320): FiniteAnimationSpec<T> =
    tween<T>(durationMillis = durationMillis, easing = KoreEasing.Decelerate)

/** Tween for exit motion; Accelerate easing only. */
fun <T> koreExitTween(durationMillis: Int = 220): FiniteAnimationSpec<T> =
    tween<T>(durationMillis = durationMillis, easing = KoreEasing.Accelerate)

/** Subtle nav pane motion: small slide + fade. */
fun korePaneEnter(forward: Boolean): EnterTransition =
    slideInHorizontally(koreEnterTween(260)) { full -> if (forward) full / 5 else -full / 5 } +
        fadeIn(koreEnterTween(180))

fun korePaneExit(forward: Boolean): ExitTransition =
    slideOutHorizontally(koreExitTween(160)) { full -> if (forward) -full / 6 else full / 6 } +
        fadeOut(koreExitTween(130))

/** Low-amplitude spring for the nav-drawer fling: 0.68 damping gives a slight overshoot with a fast settle. */
fun koreDrawerSpring(): FiniteAnimationSpec<Float> =
    spring<Float>(dampingRatio = 0.68f, stiffness = 420f, visibilityThreshold = 0.5f)

/** Staggered entry for a screen section (0-based [index]; [key] is stable per instance).
 *  Each key plays once; keys already in [playedKeys] appear instantly.
 *  No motion when the system animator scale is 0. */
@Composable
fun KoreStaggeredSection(
    index: Int,
    key: String,
    playedKeys: MutableSet<String>,
    modifier: Modifier = Modifier,
    stepMillis: Int = 30,
    content: @Composable () -> Unit,
) {
    val motionEnabled = koreMotionEnabled()
    val played = key in playedKeys
    // Starts at 1 when the key already played or motion is off, so the effect below returns at
    // once and the section shows with no motion. The motion setting is read only when the key
    // first appears.
    val progress = remember(key) {
        Animatable(if (played || !motionEnabled) 1f else 0f)
    }
    LaunchedEffect(key) {
        if (progress.value >= 1f) return@LaunchedEffect
        // Stagger delay is stepMillis × index, for example 30 × 3 = 90 ms. Converting to Long
        // keeps large products from overflowing Int.
        delay(stepMillis.toLong() * index)
        progress.animateTo(1f, koreEnterTween(durationMillis = 260))
        // Added only after the animation finishes. If the section leaves composition
        // mid-animation, the effect is cancelled and the key stays unplayed, so it animates again
        // next time.
        playedKeys.add(key)
    }
    Box(
        modifier = modifier.graphicsLayer {
            val p = progress.value
            alpha = p
            // Slides up from 14dp below to rest, so at p = 0.5 the offset is 7dp.
            translationY = (1f - p) * 14.dp.toPx()
        },
    ) { content() }
}

/**
 * Fades from 0.6, not 0, so the screen is never fully invisible while the spring carries the
 * slide.
 */
fun koreScreenEnter(): EnterTransition =
    slideInHorizontally(koreScreenSlideSpring()) { full -> full } +
        fadeIn(koreEnterTween(160), initialAlpha = 0.6f)

fun koreScreenExit(): ExitTransition =
    slideOutHorizontally(koreScreenSlideSpring()) { full -> full } +
        fadeOut(koreExitTween(220), targetAlpha = 0.4f)

/** Spring-backed screen slide for in-app forward/back navigation; critically damped, no overshoot. */
fun koreScreenSlideSpring(): FiniteAnimationSpec<IntOffset> =
    spring<IntOffset>(dampingRatio = 1f, stiffness = 420f, visibilityThreshold = IntOffset(1, 1))

/** Horizontal-slide variants that route through the spring slide for in-app forward/back. */
fun koreSlideInHorizontally(initialOffsetX: (Int) -> Int): EnterTransition =
    androidx.compose.animation.slideInHorizontally(koreScreenSlideSpring(), initialOffsetX) +
        fadeIn(koreEnterTween(160), initialAlpha = 0.6f)

fun koreSlideOutHorizontally(targetOffsetX: (Int) -> Int): ExitTransition =
    androidx.compose.animation.slideOutHorizontally(koreScreenSlideSpring(), targetOffsetX) +
        fadeOut(koreExitTween(220), targetAlpha = 0.4f)

/** Low-amplitude spring for reflow/step motion: dampingRatio 0.72 leaves a slight overshoot.
 *  Animatable retargets mid-flight and keeps current velocity, which a spring handles naturally. */
fun <T> koreStepSpring(): FiniteAnimationSpec<T> = spring<T>(dampingRatio = 0.72f, stiffness = 320f)

fun <T> koreMorphSpring(): FiniteAnimationSpec<T> = spring<T>(dampingRatio = 1f, stiffness = 400f)

/** Spring for overlay menu morphs: 0.68 damping at mid stiffness. */
fun <T> koreMenuMorphSpring(): FiniteAnimationSpec<T> = spring<T>(dampingRatio = 0.68f, stiffness = 420f)

/** Spring for the release/cancel snap-back: gesture velocity carries in, then a crisp settle home. */
fun <T> koreSnapSpring(): FiniteAnimationSpec<T> = spring<T>(dampingRatio = 0.6f, stiffness = 900f)
