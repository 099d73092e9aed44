/*
 * Shows a horizontal, selectable row of preview tiles, one per PageTransition entry, each
 * animating two mock home-screen pages through its transition. PageTransitionGallery owns the
 * scroll state and one progress State, and passes that same State object to every TransitionTile.
 * Each tile reads the value only inside graphicsLayer blocks, so animation frames update the
 * layers without recomposing the tiles. TransitionTile adds press scaling, a selection ring and a
 * haptic tap, then offsets two MiniPage canvases one page apart. MiniPage only draws; all motion
 * comes from the modifier its caller passes.
 */
package com.elmedor.korelauncher.ui.settings

import android.view.HapticFeedbackConstants
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.elmedor.korelauncher.data.settings.PageTransition
import com.elmedor.korelauncher.ui.components.koreMotionEnabled
import com.elmedor.korelauncher.ui.home.applyPageTransition
import com.elmedor.korelauncher.ui.theme.KoreTheme

/**
 * Horizontal gallery of page-transition previews.
 *
 * Each tile shows two mini pages animated with its transition, and all tiles are driven by a
 * single shared progress value.
 */
@Composable
fun PageTransitionGallery(
    selected: PageTransition,
    onSelect: (PageTransition) -> Unit,
    modifier: Modifier = Modifier,
) {
    // With motion off, a static mid-transition value is used instead of the infinite loop.
    val motionEnabled = koreMotionEnabled()
    // Remembered once, so tile order and the index math used for scrolling stay fixed across
    // recompositions.
    val entries = remember { PageTransition.entries.toList() }

    // Keep the selected tile in view, with its left neighbor peeking.
    val listState = rememberLazyListState(
        initialFirstVisibleItemIndex = (entries.indexOf(selected) - 1).coerceAtLeast(0),
    )
    // Re-runs whenever the selection changes and scrolls so the tile left of the selected one is
    // first. For example, index 3 scrolls to 2 and index 0 stays at 0. The target >= 0 check skips
    // scrolling when indexOf finds nothing and returns -1.
    LaunchedEffect(selected) {
        val target = entries.indexOf(selected)
        if (target >= 0) listState.animateScrollToItem((target - 1).coerceAtLeast(0))
    }
    // Both branches yield a State<Float>, so tiles read it the same way whichever mode is active.
    // With motion on, the value goes from 0 to 1 in 900 ms after a 550 ms hold, then plays back in
    // reverse, so each tile swipes forward and back.
    val progress = if (motionEnabled) {
        val transition = rememberInfiniteTransition(label = "pageAnimGallery")
        transition.animateFloat(
            initialValue = 0f,
            targetValue = 1f,
            animationSpec = infiniteRepeatable(
                animation = tween(
                    durationMillis = 900,
                    delayMillis = 550,
                    easing = FastOutSlowInEasing,
                ),
                repeatMode = RepeatMode.Reverse,
            ),
            label = "pageAnimProgress",
        )
    } else {
        // At 0.35 the first page sits 35% of a width to the left and the second page 65% to the
        // right, so both stay partly visible in the frozen frame.
        remember { mutableFloatStateOf(0.35f) }
    }

    LazyRow(
        state = listState,
        modifier = modifier.fillMaxWidth(),
        contentPadding = PaddingValues(horizontal = KoreTheme.dimens.spaceLg),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // Keying on the enum name gives each tile a stable identity, so its remembered press and
        // ring animation state follows the entry.
        items(entries, key = { it.name }) { transition ->
            TransitionTile(
                transition = transition,
                selected = transition == selected,
                progress = progress,
                onClick = { onSelect(transition) },
            )
        }
    }
}

/**
 * One tappable preview tile. Its scale, ring colour and ring width all animate from the pressed
 * and selected flags.
 */
@Composable
private fun TransitionTile(
    transition: PageTransition,
    selected: Boolean,
    progress: androidx.compose.runtime.State<Float>,
    onClick: () -> Unit,
) {
    val colors = KoreTheme.colors
    val view = LocalView.current
    val interactionSource = remember { MutableInteractionSource() }
    val pressed by interactionSource.collectIsPressedAsState()
    // Bouncy press feedback: snap down on touch, overshoot back up on release.
    val pressScale by animateFloatAsState(
        targetValue = if (pressed) 0.93f else 1f,
        animationSpec = spring(dampingRatio = 0.55f, stiffness = 700f),
        label = "tilePress",
    )
    // Selected tiles get a solid accent ring; the rest get a faint outline at 10% opacity.
    val ring by animateColorAsState(
        targetValue = if (selected) colors.accent else colors.onSurface.copy(alpha = 0.10f),
        animationSpec = tween(200),
        label = "tileRing",
    )
    val ringWidth by animateFloatAsState(
        targetValue = if (selected) 2.5f else 1f,
        animationSpec = spring(dampingRatio = 0.6f, stiffness = 600f),
        label = "tileRingWidth",
    )

    // The scale is applied in graphicsLayer, so it changes only drawing and not layout, and
    // neighbouring tiles do not shift. The default indication is off because the scale bounce is
    // the press feedback.
    Column(
        modifier = Modifier
            .width(80.dp)
            .graphicsLayer { scaleX = pressScale; scaleY = pressScale }
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                role = Role.RadioButton,
            ) {
                // The haptic tick fires only when picking a new transition. runCatching makes sure
                // a throwing haptic call cannot stop onClick from running.
                if (!selected) runCatching { view.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK) }
                onClick()
            },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        val tileShape = RoundedCornerShape(18.dp)
        // After the 8 dp padding, the second clip cuts the sliding pages to an inner rounded
        // rectangle of 64 x 96 dp. Off-screen parts of each page are hidden there.
        Box(
            modifier = Modifier
                .size(width = 80.dp, height = 112.dp)
                .clip(tileShape)
                .background(colors.surfaceVariant)
                .border(width = ringWidth.dp, color = ring, shape = tileShape)
                .padding(8.dp)
                .clip(RoundedCornerShape(12.dp)),
            contentAlignment = Alignment.TopStart,
        ) {
            // The current page: translationX of -p widths moves it left as progress rises, so at p
            // = 0.5 it is shifted half its width. applyPageTransition runs after that assignment,
            // so anything it sets on this layer overrides the plain slide.
            MiniPage(
                tint = colors.accent,
                modifier = Modifier.graphicsLayer {
                    val p = progress.value
                    translationX = -p * size.width
                    applyPageTransition(transition, p)
                },
            )
            // The incoming page uses p - 1, which ranges from -1 to 0. At progress 0 it sits one
            // width to the right and is clipped out; at 1 it is centred. It is drawn second, so it
            // lies on top of the first page.
            MiniPage(
                tint = colors.onSurface.copy(alpha = 0.55f),
                modifier = Modifier.graphicsLayer {
                    val p = progress.value - 1f
                    translationX = -p * size.width
                    applyPageTransition(transition, p)
                },
            )
        }
        // One line with an ellipsis keeps long labels inside the 80 dp tile width.
        Text(
            text = stringResource(transition.labelRes),
            style = KoreTheme.typography.caption.copy(
                fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
            ),
            color = if (selected) colors.accent else colors.onSurfaceMuted,
            modifier = Modifier.padding(top = 6.dp),
            textAlign = TextAlign.Center,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/**
 * A mock home-screen page: a tinted background, a 3x3 grid of icon dots and a bottom bar.
 * Callers pass a [modifier] carrying the `graphicsLayer` transforms of the previewed transition.
 *
 * All dimensions are fractions of the measured canvas size, so the layout stays proportioned
 * to whatever space the page gets.
 */
@Composable
private fun MiniPage(tint: Color, modifier: Modifier) {
    // Read here because theme lookups need composition, and the Canvas draw lambda is not
    // composable.
    val screenBg = KoreTheme.colors.background
    Canvas(
        modifier = modifier.fillMaxSize(),
    ) {
        val corner = 10.dp.toPx()
        drawRoundRect(color = screenBg, cornerRadius = CornerRadius(corner))
        // Tinted wash that tells the two pages apart.
        drawRoundRect(color = tint.copy(alpha = 0.22f), cornerRadius = CornerRadius(corner))

        // For a 100 px wide canvas: inset = 14, cell = 72 / 3 = 24, dot = 14.88, and pad = 4.56
        // centres each dot in its cell.
        val inset = size.width * 0.14f
        val cell = (size.width - inset * 2f) / 3f
        val dot = cell * 0.62f

        // Rows step by 1.15 cells, so the grid is taller than wide. At 100 px wide, the third
        // row's dots run from 73.76 to 88.64.
        for (row in 0 until 3) {
            for (col in 0 until 3) {
                val pad = (cell - dot) / 2f
                drawRoundRect(
                    color = tint.copy(alpha = 0.85f),
                    topLeft = Offset(
                        col * cell + inset + pad,
                        row * cell * 1.15f + inset + pad,
                    ),
                    size = Size(dot, dot),
                    cornerRadius = CornerRadius(dot * 0.3f),
                )
            }
        }

        // Decorative bottom bar.
        val titleHeight = size.height * 0.11f
        // The same margin is used for the left edge and the bottom gap. Since the width subtracts
        // 1.2 insets, the right gap is also 0.6 inset, so the bar is centred. At 100 x 150 px the
        // bar is 83.2 x 16.5 with top at 125.1.
        val titleTop = inset * 0.6f
        drawRoundRect(
            color = tint.copy(alpha = 0.35f),
            topLeft = Offset(titleTop, size.height - titleHeight - titleTop),
            size = Size(size.width - inset * 1.2f, titleHeight),
            cornerRadius = CornerRadius(titleHeight / 2f),
        )
    }
}
