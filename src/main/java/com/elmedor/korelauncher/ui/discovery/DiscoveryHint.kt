/*
 * Shows one suggestion as a floating card that animates in and out, can be dragged sideways to
 * dismiss, and offers an action button and a dismiss button. It also provides a bottom-anchored
 * overlay wrapper and a shared empty-state block. A nullable suggestion comes in, and a remembered
 * copy of the last non-null one supplies the content during the exit animation. One Animatable
 * offset links the gesture handler, which writes it, to the card's graphics layer, which reads it
 * for position, fade and tilt. Every user path ends in onAction or onDismiss, each called with
 * that remembered suggestion.
 */
package com.elmedor.korelauncher.ui.discovery

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.drag
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.positionChange
import androidx.compose.ui.input.pointer.util.VelocityTracker
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.data.discovery.HintGesture
import com.elmedor.korelauncher.data.discovery.Suggestion
import com.elmedor.korelauncher.ui.components.koreGlass
import com.elmedor.korelauncher.ui.theme.KoreTheme
import compose.icons.TablerIcons
import compose.icons.tablericons.Bulb
import compose.icons.tablericons.X
import kotlin.math.abs
import kotlinx.coroutines.launch

/**
 * A single floating [Suggestion] card. You can act on it ([onAction]), brush it
 * aside ([onDismiss]), or fling it left/right to dismiss it — the drag drives the
 * whole look: horizontal travel moves the card across while it fades, and a touch
 * of rotation leans it into the throw.
 *
 * It renders against the last non-null suggestion so it has content through its
 * exit animation.
 */
@Composable
fun DiscoveryHintCard(
    suggestion: Suggestion?,
    onAction: (Suggestion) -> Unit,
    onDismiss: (Suggestion) -> Unit,
    modifier: Modifier = Modifier,
) {
    val colors = KoreTheme.colors
    val dimens = KoreTheme.dimens
    val shape = RoundedCornerShape(28.dp)
    // Scope the gesture handler launches its drag animations from.
    val scope = rememberCoroutineScope()

    // Keep a body to render through the exit animation, long after `suggestion`
    // itself has turned null.
    val lastShown = remember { mutableStateOf<Suggestion?>(null) }
    // The effect runs after composition, so the first composition with a new suggestion still
    // reads the old cached value, or null on the very first show. The write then triggers a
    // recomposition that renders the new suggestion. A null suggestion never overwrites the cache.
    LaunchedEffect(suggestion) { if (suggestion != null) lastShown.value = suggestion }

    // The card follows the finger as a raw number; fade and tilt are read live
    // from it, so the drag is one continuous feel.
    val dragX = remember { Animatable(0f) }
    // A fresh suggestion always starts squared-up, never mid-drag from the last one.
    LaunchedEffect(suggestion) { if (suggestion != null) dragX.snapTo(0f) }

    // Visibility tracks only whether suggestion is non-null. On entry the card rises from a third
    // of its height below, growing from 0.9 scale about its bottom-center. On exit it drops a
    // sixth of its height while shrinking to 0.94 and fading.
    AnimatedVisibility(
        visible = suggestion != null,
        modifier = modifier,
        enter = fadeIn(tween(200), initialAlpha = 0f) +
            scaleIn(
                animationSpec = spring(dampingRatio = 0.7f, stiffness = 420f),
                initialScale = 0.9f,
                transformOrigin = TransformOrigin(0.5f, 1f),
            ) +
            slideInVertically(spring(dampingRatio = 0.8f, stiffness = 380f)) { it / 3 },
        exit = fadeOut(tween(160), targetAlpha = 0f) +
            scaleOut(tween(180), targetScale = 0.94f) +
            slideOutVertically(tween(200)) { it / 6 },
    ) {
        // If nothing has been cached yet, the content block draws nothing rather than a blank
        // card.
        val shown = lastShown.value ?: return@AnimatedVisibility

        // Only a horizontal fling dismisses; anything else settles back to center.
        val dragModifier = remember(scope, dragX, onDismiss, shown) {
            // Keying on shown restarts the gesture loop for each new suggestion, so onDismiss
            // always receives the card currently on screen.
            Modifier.pointerInput(shown) {
                awaitEachGesture {
                    // With requireUnconsumed set to false, a drag can start even when the down
                    // event was already consumed, for example by a press on one of the card's
                    // buttons.
                    val down = awaitFirstDown(requireUnconsumed = false)
                    val velocityTracker = VelocityTracker()
                    var dx = 0f
                    var dy = 0f
                    var horizontal = false
                    // This collects every move of the first pointer until it lifts or is
                    // cancelled.
                    drag(down.id) { change ->
                        val delta = change.positionChange()
                        dx += delta.x
                        dy += delta.y
                        // dx and dy are the travel summed over the whole gesture, so an event
                        // claims the pointer only while the sideways travel keeps up with the
                        // vertical travel. horizontal is never reset within a gesture.
                        if ((abs(dx) >= abs(dy))) {
                            // Once any event is horizontal, the gesture counts as horizontal at
                            // release, even if later travel turns mostly vertical.
                            horizontal = true
                            change.consume()
                            // The offset snaps to the summed travel rather than a per-event delta,
                            // so the card stays exactly under the finger.
                            scope.launch { dragX.snapTo(dx) }
                        }
                        // Every move is tracked, including vertical ones the card ignores, so the
                        // release velocity reflects the whole gesture.
                        velocityTracker.addPosition(change.uptimeMillis, change.position)
                    }
                    // Velocity is in pixels per second, measured on the x axis only.
                    val velocityX = velocityTracker.calculateVelocity().x
                    scope.launch {
                        // Either distance or speed is enough to dismiss. For example, 200px of
                        // travel dismisses, and so does 100px released at 1500px/s. A drag of
                        // 100px released at 800px/s springs back. On dismiss, dragX is left at its
                        // offset; the snapTo(0f) effect resets it when the next suggestion
                        // arrives.
                        if (horizontal && (abs(dx) > 150f || abs(velocityX) > 1300f)) {
                            onDismiss(shown)
                        } else {
                            // Settle back to center.
                            dragX.animateTo(0f, spring(Spring.DampingRatioMediumBouncy, Spring.StiffnessLow))
                        }
                    }
                }
            }
        }

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = dimens.spaceLg)
                // Read dragX from the layer block so the card tracks the finger
                // without recomposing.
                .graphicsLayer {
                    // With a width of 1000px and dragX at 250, progress is 0.25, so alpha becomes
                    // 0.75 and the tilt is 1.5°. coerceAtLeast(1f) avoids dividing by zero before
                    // the layer has a size.
                    translationX = dragX.value
                    // Progress is clamped, so alpha bottoms out at 0 once travel reaches a full
                    // card width.
                    val progress = (abs(dragX.value) / size.width.coerceAtLeast(1f)).coerceIn(0f, 1f)
                    // Reading dragX here re-runs only the layer block on each frame, not the whole
                    // composable.
                    alpha = 1f - progress
                    // Tilt into the fling — a 6° lean at full throw.
                    rotationZ = (dragX.value / size.width.coerceAtLeast(1f)) * 6f
                }
                .then(dragModifier)
                .shadow(18.dp, shape, clip = false)
                .clip(shape)
                .koreGlass(shape, tintAlpha = 0.5f)
                .padding(start = dimens.spaceLg, top = dimens.spaceMd, end = 8.dp, bottom = dimens.spaceLg),
        ) {
            // Header: accent badge, title + body, dismiss.
            Row(verticalAlignment = Alignment.Top) {
                // The badge is a rounded square filled with an accent gradient that fades to 65%
                // alpha.
                Box(
                    modifier = Modifier
                        .padding(top = 4.dp)
                        .size(38.dp)
                        .clip(RoundedCornerShape(12.dp))
                        .background(
                            Brush.linearGradient(
                                listOf(colors.accent, colors.accent.copy(alpha = 0.65f)),
                            ),
                        ),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        TablerIcons.Bulb,
                        contentDescription = null,
                        tint = colors.onAccent,
                        modifier = Modifier.size(21.dp),
                    )
                }
                // weight(1f) lets the title and body take whatever width the badge and dismiss
                // button leave.
                Column(modifier = Modifier.weight(1f).padding(start = dimens.spaceMd, top = 4.dp)) {
                    Text(
                        text = stringResource(shown.titleRes),
                        style = KoreTheme.typography.title.copy(fontWeight = FontWeight.SemiBold),
                        color = colors.onSurface,
                    )
                    Text(
                        text = stringResource(shown.bodyRes),
                        modifier = Modifier.padding(top = 2.dp),
                        style = KoreTheme.typography.caption,
                        color = colors.onSurfaceMuted,
                    )
                }
                // Tapping this button calls onDismiss directly, with no slide-away. The card
                // leaves through the exit animation once the caller clears suggestion.
                Box(
                    modifier = Modifier
                        .size(32.dp)
                        .clip(CircleShape)
                        .background(colors.onSurface.copy(alpha = 0.08f))
                        .clickable { onDismiss(shown) },
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        TablerIcons.X,
                        contentDescription = stringResource(R.string.hint_dismiss),
                        tint = colors.onSurfaceMuted,
                        modifier = Modifier.size(15.dp),
                    )
                }
            }

            // The gesture teacher + action, beneath the copy that names the gesture.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = dimens.spaceMd, end = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The gesture preview is drawn only for suggestions that name a gesture. onIcon is
                // true only for LONG_PRESS_ICON; every other gesture except NONE passes false.
                if (shown.gesture != HintGesture.NONE) {
                    Box(
                        modifier = Modifier
                            .size(width = 88.dp, height = 56.dp)
                            .clip(RoundedCornerShape(16.dp))
                            .background(colors.onSurface.copy(alpha = 0.06f)),
                        contentAlignment = Alignment.Center,
                    ) {
                        LongPressAnimation(
                            accent = colors.accent,
                            ink = colors.onSurface,
                            modifier = Modifier.size(width = 80.dp, height = 52.dp),
                            onIcon = shown.gesture == HintGesture.LONG_PRESS_ICON,
                        )
                    }
                    // The spacer sits inside the branch, so without a preview the action button
                    // starts at the row's edge.
                    Spacer(Modifier.width(dimens.spaceMd))
                }
                // The same interaction source is passed to clickable, so its pressed state drives
                // the scale below. indication is null, which makes this scale the button's only
                // press feedback.
                val interaction = remember { MutableInteractionSource() }
                val pressed by interaction.collectIsPressedAsState()
                // The button shrinks to 0.95 while pressed and springs back to 1 on release.
                val scale by animateFloatAsState(
                    targetValue = if (pressed) 0.95f else 1f,
                    animationSpec = spring(dampingRatio = 0.55f, stiffness = 700f),
                    label = "hintAction",
                )
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .graphicsLayer {
                            // The animated scale is read inside the layer block, so only the layer
                            // updates while it moves.
                            scaleX = scale
                            scaleY = scale
                        }
                        .clip(RoundedCornerShape(50))
                        .background(colors.accent)
                        .clickable(interactionSource = interaction, indication = null) { onAction(shown) }
                        .padding(vertical = 12.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    // The action label is limited to one line so the pill keeps a fixed height.
                    Text(
                        text = stringResource(shown.actionRes),
                        style = KoreTheme.typography.label.copy(fontWeight = FontWeight.SemiBold),
                        color = colors.onAccent,
                        maxLines = 1,
                    )
                }
            }
        }
    }
}

// Bottom clearance that keeps the hint above the dock.
private val DOCK_CLEARANCE = 108.dp

/**
 * The hint anchored to the bottom, above the navigation bar and the dock.
 */
@Composable
fun DiscoveryHintOverlay(
    suggestion: Suggestion?,
    onAction: (Suggestion) -> Unit,
    onDismiss: (Suggestion) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Both insets apply to the card's outer modifier. The card first clears the navigation bar,
    // then DOCK_CLEARANCE more above it.
    DiscoveryHintCard(
        suggestion = suggestion,
        onAction = onAction,
        onDismiss = onDismiss,
        modifier = modifier
            .navigationBarsPadding()
            .padding(bottom = DOCK_CLEARANCE),
    )
}

/**
 * Shared empty state — icon, title, body, optional primary action.
 */
@Composable
fun KoreEmptyState(
    title: String,
    body: String,
    actionLabel: String?,
    onAction: (() -> Unit)?,
    modifier: Modifier = Modifier,
    icon: ImageVector? = null,
) {
    val colors = KoreTheme.colors
    val dimens = KoreTheme.dimens
    // Content is centered and spaced by spaceSm on a translucent surfaceVariant panel with large
    // rounded corners.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(dimens.radiusLg))
            .background(colors.surfaceVariant.copy(alpha = 0.4f))
            .padding(dimens.spaceLg),
        verticalArrangement = Arrangement.spacedBy(dimens.spaceSm),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Without an icon, the title becomes the first item in the column.
        if (icon != null) {
            Icon(
                imageVector = icon,
                contentDescription = null,
                tint = colors.onSurfaceMuted,
                modifier = Modifier.size(32.dp),
            )
        }
        Text(
            text = title,
            style = KoreTheme.typography.title,
            color = colors.onSurface,
        )
        Text(
            text = body,
            style = KoreTheme.typography.caption,
            color = colors.onSurfaceMuted,
            textAlign = TextAlign.Center,
        )
        // The action pill appears only when both a label and a callback are given; if either is
        // null, the empty state has no action.
        if (actionLabel != null && onAction != null) {
            Text(
                text = actionLabel,
                style = KoreTheme.typography.label.copy(fontWeight = FontWeight.SemiBold),
                color = colors.onAccent,
                modifier = Modifier
                    .padding(top = dimens.spaceXs)
                    .clip(RoundedCornerShape(50))
                    .background(colors.accent)
                    .clickable(onClick = onAction)
                    .padding(horizontal = dimens.spaceXl, vertical = dimens.spaceSm),
            )
        }
    }
}
