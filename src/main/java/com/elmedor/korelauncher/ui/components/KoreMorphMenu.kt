package com.elmedor.korelauncher.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties
import com.elmedor.korelauncher.ui.theme.KoreTheme

/**
 * A trigger and its dropdown menu drawn as *one shape*: a rounded clip that starts at
 * the captured [trigger] bounds and expands into the full menu, growing out of the
 * corner given by [anchor].
 *
 * The clip is derived from the trigger's size toward the menu's final size, so the
 * shape is a true morph. Content fades in over the later part of the animation and can
 * stagger in via [KoreMorphMenuRow].
 *
 * Rendered inside a focusable [Popup]. With motion disabled the menu snaps open and closed.
 *
 * Obtain the trigger holder with [rememberKoreTriggerBounds].
 */
@Composable
fun KoreMorphMenu(
    expanded: Boolean,
    trigger: KoreTriggerBounds,
    onDismissRequest: () -> Unit,
    modifier: Modifier = Modifier,
    width: Dp = 252.dp,
    anchor: KoreMorphAnchor = KoreMorphAnchor.TOP_END,
    cornerRadius: Dp = 22.dp,
    tintAlpha: Float = 0.50f,
    header: (@Composable BoxScope.(progress: Float) -> Unit)? = null,
    content: @Composable ColumnScope.(progress: Float) -> Unit,
) {
    // The morph clone stays in composition through its exit animation so the shape can
    // collapse back into the trigger before we unmount.
    var show by remember { mutableStateOf(expanded) }
    val reduce = !koreMotionEnabled()
    // Starts at 1 only when the menu opens with motion off. With motion on it starts at 0 so the
    // first open still morphs.
    val morph = remember { Animatable(if (expanded && reduce) 1f else 0f) }

    // Keyed on reduce too, so turning motion off while open or closing re-runs and snaps to the
    // end state.
    LaunchedEffect(expanded, reduce) {
        if (expanded) {
            show = true
            if (reduce) morph.snapTo(1f) else morph.animateTo(1f, koreMenuMorphSpring())
        } else if (show) {
            // If expanded turns true again during this exit, the effect is cancelled before show
            // is cleared, so the menu never unmounts mid-reopen.
            if (reduce) morph.snapTo(0f) else morph.animateTo(0f, koreExitTween(150))
            show = false
        }
    }
    // Dropping out here removes the Popup only after the exit animation finishes.
    if (!show) return

    val density = LocalDensity.current

    // Captured trigger geometry. Fall back to a 52dp square if it hasn't been measured yet.
    val rect = trigger.bounds
    // Sizes of 1px or less count as unmeasured.
    val startW = if (rect.width > 1f) rect.width else with(density) { 52.dp.toPx() }
    val startH = if (rect.height > 1f) rect.height else with(density) { 52.dp.toPx() }
    val startRadius = with(density) { cornerRadius.toPx() }

    val provider = remember(rect, anchor) { MorphPositionProvider(rect, anchor, 0) }

    Popup(
        popupPositionProvider = provider,
        onDismissRequest = onDismissRequest,
        properties = PopupProperties(focusable = true),
    ) {
        // Horizontal / vertical origin of the morph: 1 for the right / bottom edge, 0 otherwise.
        val rtl = LocalLayoutDirection.current == LayoutDirection.Rtl
        val originX = when (anchor) {
            KoreMorphAnchor.TOP_END, KoreMorphAnchor.BOTTOM_END -> if (rtl) 0f else 1f
            else -> if (rtl) 1f else 0f
        }
        val originY = when (anchor) {
            KoreMorphAnchor.BOTTOM_END, KoreMorphAnchor.BOTTOM_START -> 1f
            else -> 0f
        }
        val cornerShape = remember(startRadius) { RoundedCornerShape(cornerRadius) }
        // Progress quantized to 1/20 steps so the slots only recompose at those steps.
        val stepped by remember { derivedStateOf { (morph.value.coerceIn(0f, 1f) * 20f).toInt() / 20f } }

        Box(
            modifier
                .width(width)
                .graphicsLayer {
                    // The spring can push raw past 1 (or below 0). The clip uses the clamped
                    // value, and the excess becomes a bounce: raw 1.05 gives 0.05 × 14dp = 0.7dp,
                    // moved up for bottom anchors and down otherwise.
                    val raw = morph.value
                    val t = raw.coerceIn(0f, 1f)
                    clip = true
                    shape = KoreMorphClip(t, startW, startH, startH / 2f, startRadius, originX, originY)
                    // Spring overshoot beyond the final shape turns into a small vertical bounce.
                    translationY = (raw - t) * 14.dp.toPx() * if (originY > 0.5f) -1f else 1f
                }
                .koreGlass(cornerShape, tintAlpha = tintAlpha),
        ) {
            // Menu content fades and rises in once the morph is past 35%.
            Column(
                Modifier.graphicsLayer {
                    val t = morph.value.coerceIn(0f, 1f)
                    // Fades over t 0.35 to 0.85. For example, t = 0.6 gives alpha 0.5.
                    val a = ((t - 0.35f) / 0.5f).coerceIn(0f, 1f)
                    alpha = a
                    translationY = (1f - a) * 10.dp.toPx()
                },
            ) {
                // Slots get the stepped progress, not the raw value, to limit recomposition.
                content(stepped)
            }
            // The header reaches zero alpha at morph ≈ 0.42 (1 / 2.4). It briefly overlaps the
            // content fade that starts at 0.35.
            if (header != null) {
                // The trigger's own glyph cross-fades out as the menu grows in — one element.
                Box(
                    Modifier
                        .matchParentSize()
                        .graphicsLayer { alpha = (1f - morph.value * 2.4f).coerceIn(0f, 1f) },
                ) {
                    header(stepped)
                }
            }
        }
    }
}

/** A line item in the morph menu. Staggers its fade-in + rise via [progress]. */
@Composable
fun KoreMorphMenuRow(
    index: Int,
    progress: Float,
    content: @Composable () -> Unit,
) {
    // Each row starts 0.05 later and ramps over 0.4. Row 0 covers 0.35 to 0.75 and row 2 covers
    // 0.45 to 0.85. Progress arrives in 0.05 steps.
    val start = 0.35f + index * 0.05f
    val local = ((progress - start) / 0.4f).coerceIn(0f, 1f)
    Box(
        Modifier.graphicsLayer {
            alpha = local
            translationY = (1f - local) * 8.dp.toPx()
        },
    ) {
        content()
    }
}

@Composable
fun KoreMorphMenuDivider() {
    val c = KoreTheme.colors
    Box(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = 14.dp, vertical = 4.dp)
            .height(1.dp)
            .background(c.onSurface.copy(alpha = 0.10f)),
    )
}

/** Remembers the holder for the trigger's bounds, used as the morph origin. */
@Composable
fun rememberKoreTriggerBounds(): KoreTriggerBounds = remember { KoreTriggerBounds() }
