/*
 * Draws a notification badge on an app icon corner and provides two composition locals: unread
 * counts per package (empty by default) and the badge style (COUNT by default). NotificationBadge
 * hides itself for counts of zero or less, caps the shown number at "99+", and picks one of five
 * shapes by style. Every style that shows text goes through the private BadgeLabel helper. Two
 * Animatables, kept across recompositions, drive a scale pop on entry and a full X-axis spin when
 * the count rises; both are applied in one graphics layer around the chosen shape.
 */
package com.elmedor.korelauncher.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.elmedor.korelauncher.data.settings.BadgeStyle
import com.elmedor.korelauncher.ui.theme.KoreTheme

/** App package → unread notification count. */
val LocalNotificationCounts = compositionLocalOf<Map<String, Int>> { emptyMap() }

/** Current badge style. */
val LocalBadgeStyle = compositionLocalOf { BadgeStyle.COUNT }

/**
 * The 18dp minimum size makes short labels a square, so CircleShape renders "5" as a circle, while
 * "99+" widens the box into a stadium shape.
 */
@Composable
private fun BadgeLabel(
    text: String,
    modifier: Modifier = Modifier,
    horizontalPadding: Int = 4,
    textColor: Color = Color.White
) {
    Box(
        modifier = modifier
            .defaultMinSize(minWidth = 18.dp, minHeight = 18.dp)
            .padding(horizontal = horizontalPadding.dp, vertical = 1.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = text,
            color = textColor,
            maxLines = 1,
            style = KoreTheme.typography.caption.copy(fontWeight = FontWeight.SemiBold)
        )
    }
}

/**
 * A notification indicator on an app icon's corner, rendered in one of the [BadgeStyle]s. Pops in
 * on first appearance, rolls over in 3D whenever the count rises, and — for the Aura style only —
 * breathes on an infinite pulse.
 */
@Composable
fun NotificationBadge(
    count: Int,
    style: BadgeStyle,
    modifier: Modifier = Modifier,
    colorOverride: Color? = null
) {
    // Returning before any remember call means a badge that drops to zero and comes back starts
    // with fresh state, so the pop-in plays again and prevCount starts from the new count.
    if (count <= 0) return
    val colors = KoreTheme.colors
    val danger = colorOverride ?: colors.danger
    // For example, 140 shows "99+" and 99 shows "99".
    val text = if (count > 99) "99+" else count.toString()

    // Scale starts at 0, so the badge first appears invisible. A spring with damping 0.5
    // overshoots past 1 before settling, which gives a bounce.
    val appear = remember { Animatable(0f) }
    val flip = remember { Animatable(0f) }
    var prevCount by remember { mutableStateOf(count) }

    // Keyed on Unit, so the pop runs once per entry into composition and not on every count
    // change.
    LaunchedEffect(Unit) {
        appear.animateTo(1f, spring(dampingRatio = 0.5f, stiffness = 400f))
    }
    // prevCount starts equal to the first count, so the first run does not flip. A drop from 5 to
    // 3 only updates prevCount, while a rise from 3 to 4 spins the badge. If the count changes
    // again before the spin ends, this run is cancelled before prevCount is written, so the next
    // comparison uses the older value.
    LaunchedEffect(count) {
        if (count > prevCount) {
            // Resetting to 0 gives each rise a full turn, even though an earlier spin left flip at
            // 1.
            flip.snapTo(0f)
            flip.animateTo(1f, tween(durationMillis = 220))
        }
        prevCount = count
    }

    Box(
        modifier = modifier.graphicsLayer {
            scaleX = appear.value
            scaleY = appear.value
            // Flip going from 0 to 1 maps to 0 to 360 degrees, so the badge ends face-on again.
            // Scaling cameraDistance by density keeps the perspective similar across screen
            // densities.
            rotationX = flip.value * 360f
            cameraDistance = 14f * density
        },
        contentAlignment = Alignment.TopStart
    ) {
        // DOT ignores the count text and shows only presence.
        when (style) {
            BadgeStyle.DOT -> {
                Box(
                    Modifier
                        .size(11.dp)
                        .clip(CircleShape)
                        .background(danger)
                )
            }
            BadgeStyle.COUNT -> {
                BadgeLabel(
                    text = text,
                    modifier = Modifier.clip(CircleShape).background(danger)
                )
            }
            BadgeStyle.PILL -> {
                BadgeLabel(
                    text = text,
                    modifier = Modifier.clip(RoundedCornerShape(50)).background(danger),
                    horizontalPadding = 7
                )
            }
            BadgeStyle.TAG -> {
                BadgeLabel(
                    text = text,
                    modifier = Modifier.clip(RoundedCornerShape(6.dp)).background(danger),
                    horizontalPadding = 6
                )
            }
            // The transition is created only in this branch, so other styles run no infinite
            // animation.
            BadgeStyle.AURA -> {
                val pulse = rememberInfiniteTransition(label = "aura")
                // Alpha moves from 0.55 to 1 and back, 1100ms each way, so a full cycle takes
                // 2.2s.
                val alpha by pulse.animateFloat(
                    initialValue = 0.55f,
                    targetValue = 1f,
                    animationSpec = infiniteRepeatable(
                        animation = tween(durationMillis = 1100),
                        repeatMode = RepeatMode.Reverse
                    ),
                    label = "auraPulse"
                )
                Box(contentAlignment = Alignment.Center) {
                    // Soft pulsing halo behind the label.
                    Box(
                        Modifier
                            .size(26.dp)
                            .graphicsLayer { this.alpha = alpha }
                            .drawBehind {
                                // The gradient fades from 0.75 accent alpha at the centre to
                                // transparent at the edge. The layer alpha multiplies this, so the
                                // centre swings between about 0.41 (0.75 × 0.55) and 0.75.
                                drawCircle(
                                    Brush.radialGradient(
                                        listOf(colors.accent.copy(alpha = 0.75f), colors.accent.copy(alpha = 0f))
                                    )
                                )
                            }
                    )
                    // Aura draws with accent colours instead of danger, so colorOverride has no
                    // effect on this style.
                    BadgeLabel(
                        text = text,
                        modifier = Modifier.clip(CircleShape).background(colors.accent),
                        textColor = colors.onAccent
                    )
                }
            }
        }
    }
}
