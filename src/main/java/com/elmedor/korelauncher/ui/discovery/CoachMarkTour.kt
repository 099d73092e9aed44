/*
 * Builds the guided-tour overlays: a glass callout bubble anchored to a target by a pulsing
 * leader, and a full-screen gesture step that plays a swipe-up or long-press demo above staggered
 * text. Both public composables share the same entrance pattern. An Animatable starts at 0 and
 * springs to 1 in a LaunchedEffect when koreMotionEnabled() is true, and starts at 1 otherwise.
 * Its value is read only inside graphicsLayer blocks. The private pill, step-dot and leader pieces
 * are shared by both, and the dots size themselves to KoreTourStep.entries, so callers pass a step
 * index within that range, or -1 to hide the dots.
 */
package com.elmedor.korelauncher.ui.discovery

import androidx.annotation.StringRes
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.ui.components.koreGlass
import com.elmedor.korelauncher.ui.components.koreMotionEnabled
import com.elmedor.korelauncher.ui.theme.KoreTheme

/**
 * Glass callout bubble for a tour step: optional step dots, the title, Skip and
 * Next pills, and a pulsing leader above or below the bubble that points at
 * the target.
 */
@Composable
internal fun KoreTourCallout(
    @StringRes titleRes: Int,
    onNext: () -> Unit,
    onSkip: () -> Unit,
    modifier: Modifier = Modifier,
    pointsUp: Boolean = true,
    step: Int = -1,
) {
    val colors = KoreTheme.colors
    val dimens = KoreTheme.dimens
    // motionOn is sampled at composition, and the un-keyed remember fixes the Animatable's start
    // value at first composition. With motion off it begins at 1, so the graphicsLayer below shows
    // the callout fully opaque and at full size with no animation.
    val motionOn = koreMotionEnabled()
    val appear = remember { Animatable(if (motionOn) 0f else 1f) }
    // The Unit key runs this once per entry into composition. A damping ratio of 0.62 lets the
    // spring overshoot past 1, which is why alpha is clamped while scale may briefly exceed 1.
    LaunchedEffect(Unit) {
        if (motionOn) {
            appear.animateTo(1f, spring(dampingRatio = 0.62f, stiffness = 420f))
        }
    }
    // The pulse swings 0.45→1→0.45, 1100 ms each way with linear easing. The same value drives the
    // leader's alpha and the bubble border's alpha, so the two breathe together.
    val leaderPulse =
        rememberInfiniteTransition(label = "calloutLeader").animateFloat(
            initialValue = 0.45f,
            targetValue = 1f,
            animationSpec = infiniteRepeatable(tween(1100, easing = LinearEasing), RepeatMode.Reverse),
            label = "leaderPulse",
        )
    val shape = RoundedCornerShape(24.dp)
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = dimens.spaceLg)
            .graphicsLayer {
                alpha = appear.value.coerceIn(0f, 1f)
                // The scale maps appear onto 0.86..1. For example, appear 0 gives 0.86, 0.5 gives
                // 0.93, and 1 gives 1.0, and a spring overshoot to 1.05 gives about 1.007.
                val scale = 0.86f + 0.14f * appear.value
                scaleX = scale
                scaleY = scale
                // Grow from the leader's side so the callout reads as anchored.
                transformOrigin =
                    TransformOrigin(0.12f, if (pointsUp) 0f else 1f)
            },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The leader is placed before the bubble when pointing up and after it (see the last
        // child) when pointing down, so exactly one leader renders, on the side facing the target.
        if (pointsUp) TourLeader(colors.accent.copy(alpha = leaderPulse.value), pointsUp = true)
        // The order matters here. The shadow comes first and does not clip, then clip confines the
        // glass and border to the rounded shape, and padding comes last so the border in
        // drawBehind spans the full bubble while the content is inset.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .shadow16(shape)
                .clip(shape)
                .koreGlass(shape = shape, tintAlpha = 0.55f)
                .drawBehind {
                    // The border alpha is 0.5 × pulse, so it ranges from 0.225 to 0.5. The corner
                    // radius repeats the 24dp of the shape so the stroke follows the clipped
                    // outline.
                    val stroke = 1.5.dp.toPx()
                    drawRoundRect(
                        color = colors.accent.copy(alpha = 0.5f * leaderPulse.value),
                        cornerRadius = CornerRadius(24.dp.toPx(), 24.dp.toPx()),
                        style = Stroke(width = stroke),
                    )
                }
                .padding(horizontal = dimens.spaceLg, vertical = dimens.spaceMd),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The default step of -1 hides the dots. light = false switches them to the onSurface
            // base so they read on the glass rather than on a dark scrim.
            if (step >= 0) {
                TourStepDots(activeIndex = step, light = false)
                Spacer(Modifier.height(10.dp))
            }
            Text(
                text = stringResource(titleRes),
                color = colors.onSurface,
                style = KoreTheme.typography.body.copy(fontWeight = FontWeight.SemiBold),
            )
            Spacer(Modifier.height(dimens.spaceMd))
            // SpaceBetween pins Skip to the start edge and Next to the end edge, whatever the
            // title width.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // onGlass selects the onSurface-based tint and text colour suited to the glass
                // bubble. Without it the pill would use the white-on-scrim styling from the
                // gesture step.
                TourPill(
                    text = stringResource(R.string.tour_skip),
                    onClick = onSkip,
                    filled = false,
                    onGlass = true,
                )
                TourPill(
                    text = stringResource(R.string.tour_next),
                    onClick = onNext,
                    filled = true,
                )
            }
        }
        if (!pointsUp) TourLeader(colors.accent.copy(alpha = leaderPulse.value), pointsUp = false)
    }
}

/**
 * A full-screen gesture-tutorial step: an animation of the gesture inside an
 * accent disc, rise-staggered copy, and a wide accent Next pill.
 */
@Composable
internal fun KoreTourGestureStep(
    @StringRes titleRes: Int,
    @StringRes bodyRes: Int,
    onNext: () -> Unit,
    onSkip: () -> Unit,
    modifier: Modifier = Modifier,
    onIcon: Boolean = false,
    swipeUp: Boolean = false,
    step: Int = -1,
) {
    val colors = KoreTheme.colors
    val dimens = KoreTheme.dimens
    val motionOn = koreMotionEnabled()
    // This uses the same start-at-1-when-motion-is-off rule as the callout, but with a softer
    // spring (damping 0.82, stiffness 260), so the full-screen step overshoots less.
    val appear = remember { Animatable(if (motionOn) 0f else 1f) }
    LaunchedEffect(Unit) {
        if (motionOn) {
            appear.animateTo(1f, spring(dampingRatio = 0.82f, stiffness = 260f))
        }
    }
    // Staggered entrance: each index starts a little later and slides up into place.
    fun Modifier.rise(index: Int): Modifier =
        this.graphicsLayer {
            // Each index waits 0.08 of the entrance, and the remaining span is rescaled to 0..1.
            // For example, at index 2 and appear 0.5: t = (0.5 − 0.16) / 0.84 ≈ 0.405, so alpha is
            // 0.405 and the element sits about 15.5dp below its place. At appear 1, every index
            // used here (0–4) reaches t = 1.
            val delay = 0.08f * index
            val t = ((appear.value - delay) / (1f - delay)).coerceIn(0f, 1f)
            alpha = t
            translationY = 26.dp.toPx() * (1f - t)
        }
    // The scrim's alpha layer wraps this Box and all its children, so every element's own rise
    // alpha is multiplied by it.
    Box(
        modifier = modifier
            .fillMaxSize()
            // The scrim swallows every tap — this screen is a dead end by
            // design save the two real controls below.
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = {},
            )
            .graphicsLayer { alpha = (appear.value * 1.8f).coerceIn(0f, 1f) }
            .background(
                Brush.verticalGradient(
                    listOf(Color.Black.copy(alpha = 0.55f), Color.Black.copy(alpha = 0.78f)),
                ),
            ),
        contentAlignment = Alignment.TopStart,
    ) {
        // Skip sits at the top end, kept below the system bars. With filled = false and onGlass =
        // false it takes the white-tint style meant for the dark scrim.
        TourPill(
            text = stringResource(R.string.tour_skip),
            onClick = onSkip,
            filled = false,
            modifier = Modifier
                .align(Alignment.TopEnd)
                .systemBarsPadding()
                .padding(dimens.spaceLg),
        )
        Column(
            modifier = Modifier
                .align(Alignment.Center)
                .fillMaxWidth()
                .padding(horizontal = dimens.spaceXl),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The demo animations below are sized to fit inside this 196dp clipped disc: 96×140dp
            // for swipe-up and 160×110dp for long-press.
            Box(
                modifier = Modifier
                    .rise(0)
                    .size(196.dp)
                    .clip(CircleShape)
                    .background(
                        Brush.radialGradient(
                            listOf(
                                colors.accent.copy(alpha = 0.35f),
                                Color.White.copy(alpha = 0.06f),
                            ),
                        ),
                    ),
                contentAlignment = Alignment.Center,
            ) {
                // swipeUp chooses between the two demos. onIcon is forwarded only to the
                // long-press demo and is unused when swipeUp is true.
                if (swipeUp) {
                    SwipeUpAnimation(
                        accent = colors.accent,
                        ink = Color.White,
                        modifier = Modifier.size(width = 96.dp, height = 140.dp),
                    )
                } else {
                    LongPressAnimation(
                        colors.accent,
                        Color.White,
                        Modifier.size(width = 160.dp, height = 110.dp),
                        onIcon,
                    )
                }
            }
            // The rise indices run disc 0, dots 1, title 2, body 3, Next 4. When the dots are
            // hidden, index 1 goes unused, so the title keeps its 0.16 delay and a gap appears in
            // the cascade.
            if (step >= 0) {
                Spacer(Modifier.height(dimens.spaceXl))
                TourStepDots(activeIndex = step, modifier = Modifier.rise(1))
            }
            Spacer(Modifier.height(dimens.spaceLg))
            Text(
                text = stringResource(titleRes),
                modifier = Modifier.rise(2),
                color = Color.White,
                style =
                KoreTheme.typography.titleLarge
                    .copy(fontWeight = FontWeight.Bold, fontSize = 28.sp),
                textAlign = TextAlign.Center,
            )
            Spacer(Modifier.height(dimens.spaceSm))
            Text(
                text = stringResource(bodyRes),
                modifier = Modifier.rise(3),
                color = Color.White.copy(alpha = 0.76f),
                style = KoreTheme.typography.body,
                textAlign = TextAlign.Center,
            )
            Spacer(Modifier.height(dimens.space2xl))
            TourPill(
                text = stringResource(R.string.tour_next),
                onClick = onNext,
                filled = true,
                modifier = Modifier.rise(4),
                wide = true,
            )
        }
    }
}

/**
 * Vector swipe-up hint: a finger dot rises from the bottom with an accent
 * trail behind it, fading in at the start and out near the top.
 */
@Composable
internal fun SwipeUpAnimation(
    accent: Color,
    ink: Color,
    modifier: Modifier = Modifier,
) {
    // phase climbs linearly from 0 to 1 over 1800 ms, then jumps back to 0 because of Restart. All
    // motion and fading in the canvas derive from this single value.
    val phase =
        rememberInfiniteTransition(label = "swipeUpHint").animateFloat(
            initialValue = 0f,
            targetValue = 1f,
            animationSpec =
            infiniteRepeatable(
                animation = tween(durationMillis = 1800, easing = LinearEasing),
                repeatMode = RepeatMode.Restart,
            ),
            label = "phase",
        )
    Canvas(modifier = modifier) {
        val w = size.width
        val h = size.height
        // Dividing by 0.7 makes tSelf reach 1 at phase 0.7. Because fade is 0 at tSelf = 1, the
        // finger and trail are invisible for the last 30 % of the loop (about 540 ms).
        val tSelf = (phase.value / 0.7f).coerceIn(0f, 1f)
        // The finger travels during the first 70 % of the loop and rests for the remainder.
        val along = 1f - (1f - tSelf) * (1f - tSelf)
        // y runs from 86 % down to 18 % of the height. With along 0.75 that is 0.86h − 0.68h ×
        // 0.75 = 0.35h.
        val y = h * 0.86f + ((h * 0.18f) - (h * 0.86f)) * along
        val x = w / 2f
        // The fade ramps in over the first 12 % and out over the last 18 % of the travel. For
        // example, tSelf 0.06 gives 0.5 and tSelf 0.91 gives 0.5, and the ramp meets 1 exactly at
        // both thresholds, so the alpha never jumps.
        val fade =
            when {
                tSelf < 0.12f -> tSelf / 0.12f
                tSelf > 0.82f -> ((1f - tSelf) / 0.18f).coerceIn(0f, 1f)
                else -> 1f
            }
        // Travel path + trail.
        drawLine(
            color = accent.copy(alpha = 0.34f * fade),
            start = Offset(x, h * 0.86f),
            end = Offset(x, y),
            strokeWidth = w * 0.055f,
            cap = StrokeCap.Round,
        )
        // The finger: an ink dot inside an accent ring.
        drawCircle(color = ink.copy(alpha = 0.9f * fade), radius = w * 0.13f, center = Offset(x, y))
        // Sizes scale with the canvas width. At the 96dp width used above, the dot radius is about
        // 12.5dp, the ring radius about 21.1dp and the ring stroke about 2.9dp.
        drawCircle(color = accent.copy(alpha = 0.5f * fade), radius = w * 0.22f, center = Offset(x, y), style = Stroke(width = w * 0.03f))
    }
}

/**
 * Draws the small pointer that links the callout to its target: a vertical stem capped by a dot on
 * the end facing the target, in a fixed 14×22dp box. The caller supplies the colour with the pulse
 * already applied to its alpha.
 */
@Composable
private fun TourLeader(
    color: Color,
    pointsUp: Boolean,
) {
    Box(
        modifier = Modifier
            // Indent toward the target rather than dead-center.
            .padding(start = 28.dp)
            .width(14.dp)
            .height(22.dp)
            .drawBehind {
                val cx = size.width / 2f
                // A round-capped stem with a dot at the end facing the target.
                val shoulder = size.width * 0.32f                   // ~4.5dp
                // With the 14dp width, shoulder is about 4.48dp and the stem is 2.24dp wide.
                // Pointing up, the dot is centred at 4.48dp and the stem runs from 8.96dp (the
                // dot's lower edge) to 22dp. Pointing down, the dot is centred at 17.52dp and the
                // stem runs from 0 to 13.04dp, again meeting the dot's edge.
                val tipY = if (pointsUp) shoulder else size.height - shoulder
                val baseY = if (pointsUp) shoulder * 2f else 0f
                val stemTop = if (pointsUp) size.height else size.height - shoulder * 2f
                drawLine(
                    color = color,
                    start = Offset(cx, baseY),
                    end = Offset(cx, stemTop),
                    strokeWidth = size.width * 0.16f,
                    cap = StrokeCap.Round,
                )
                drawCircle(color = color, radius = shoulder, center = Offset(cx, tipY))
            },
    )
}

/** Pill button: accent fill (primary) or a translucent fill (secondary). */
@Composable
private fun TourPill(
    text: String,
    onClick: () -> Unit,
    filled: Boolean,
    modifier: Modifier = Modifier,
    wide: Boolean = false,
    onGlass: Boolean = false,
) {
    val colors = KoreTheme.colors
    // The same interaction source feeds the clickable below, so pressed reflects real touches on
    // the pill. The indication is null, so this shrink is the only press feedback.
    val pressSource = remember { MutableInteractionSource() }
    val pressed by pressSource.collectIsPressedAsState()
    val scale by animateFloatAsState(
        targetValue = if (pressed) 0.94f else 1f,
        animationSpec = spring(dampingRatio = 0.55f, stiffness = 700f),
        label = "tourPill",
    )
    // graphicsLayer comes before clip and background, so the whole pill, fill included, shrinks to
    // 0.94 while pressed. The clickable sits inside the clip, so only the rounded shape takes
    // touches.
    Box(
        modifier =
        modifier
            .then(if (wide) Modifier.fillMaxWidth() else Modifier)
            .graphicsLayer { scaleX = scale; scaleY = scale }
            .clip(RoundedCornerShape(50))
            .then(
                if (filled) {
                    // filled is checked first, so onGlass has no effect on a filled pill. The text
                    // colour below follows the same precedence, keeping fill and text paired.
                    Modifier.background(colors.accent)
                } else if (onGlass) {
                    Modifier.background(colors.onSurface.copy(alpha = 0.08f))
                } else {
                    Modifier.background(Color.White.copy(alpha = 0.16f))
                },
            )
            .clickable(
                interactionSource = pressSource,
                indication = null,
                role = Role.Button,
                onClick = onClick,
            )
            .padding(
                horizontal = if (wide) 24.dp else 18.dp,
                vertical = if (wide) 16.dp else 9.dp,
            ),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = text,
            color =
            if (filled) {
                colors.onAccent
            } else if (onGlass) {
                colors.onSurface
            } else {
                Color.White.copy(alpha = 0.9f)
            },
            style =
            (if (wide) KoreTheme.typography.title else KoreTheme.typography.label)
                .copy(fontWeight = FontWeight.SemiBold),
        )
    }
}

/**
 * One capsule per tour step: the current one widens and turns accent, earlier
 * ones are brighter than the ones still ahead.
 */
@Composable
private fun TourStepDots(
    activeIndex: Int,
    modifier: Modifier = Modifier,
    light: Boolean = true,
) {
    val colors = KoreTheme.colors
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // One capsule is drawn for each KoreTourStep entry. If activeIndex is outside the range,
        // none widens. With -1, every capsule counts as ahead (alpha 0.22), and with an index past
        // the end, every capsule counts as done (alpha 0.55).
        repeat(KoreTourStep.entries.size) { i ->
            val active = i == activeIndex
            // Each capsule animates its own width between 6dp and 20dp, so moving to the next step
            // shrinks one capsule and grows the next at the same time.
            val width by animateDpAsState(
                targetValue = if (active) 20.dp else 6.dp,
                animationSpec = spring(dampingRatio = 0.7f, stiffness = 500f),
                label = "tourDot",
            )
            // light = true gives white capsules for the dark gesture scrim. The callout passes
            // false to get onSurface, which reads on the glass.
            val base = if (light) Color.White else colors.onSurface
            Box(
                Modifier
                    .size(width = width, height = 6.dp)
                    .clip(RoundedCornerShape(50))
                    .background(
                        when {
                            active -> colors.accent
                            i < activeIndex ->
                                base.copy(alpha = 0.55f)
                            else -> base.copy(alpha = 0.22f)
                        },
                    ),
            )
        }
    }
}

/**
 * This applies a fixed 16dp shadow with clip = false, so the shadow modifier itself does not clip.
 * The callout places it before its own clip() so the shadow stays visible outside the rounded
 * bubble.
 */
private fun androidx.compose.ui.Modifier.shadow16(shape: androidx.compose.ui.graphics.Shape) =
    this.then(
        Modifier.shadow(
            elevation = 16.dp,
            shape = shape,
            clip = false,
        ),
    )
