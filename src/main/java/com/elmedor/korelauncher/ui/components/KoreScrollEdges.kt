package com.elmedor.korelauncher.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.elmedor.korelauncher.ui.theme.KoreTheme

/**
 * Whether long scroll containers get soft edge fades. Default on.
 */
val LocalBlurScrollEdges = compositionLocalOf { true }

/** Height of the soft edge band at the top/bottom of a scroll container. */
val KoreScrollEdgeHeight = 28.dp

/** Standard content inset paired with the scroll edge fades. */
val KoreScrollEdgeInset = 10.dp

/**
 * Draws soft background-colored fades over the top and bottom edges of
 * scrolling content. The fade color matches [KoreTheme.colors.background]
 * so it blends into the page.
 *
 * Place it AFTER the scrolling content inside a [Box] so the fade draws over
 * it. Draws nothing when [LocalBlurScrollEdges] is off.
 */
@Composable
fun KoreScrollEdgeOverlay(
    modifier: Modifier = Modifier,
    edgeHeight: Dp = KoreScrollEdgeHeight,
    intensity: Float = 1f,
) {
    // Returning early emits no layout at all, not even an empty Box.
    if (!LocalBlurScrollEdges.current) return
    Box(modifier.fillMaxSize()) {
        ScrollEdgeFade(height = edgeHeight, fromTop = true, intensity = intensity, modifier = Modifier.align(Alignment.TopCenter))
        ScrollEdgeFade(height = edgeHeight, fromTop = false, intensity = intensity, modifier = Modifier.align(Alignment.BottomCenter))
    }
}

/**
 * Wraps a scroll-layer [content] in a Box and fades its TOP and/or BOTTOM
 * edges. The [content] lambda receives a plain [Modifier]. When
 * [LocalBlurScrollEdges] is off, only the content is shown.
 */
@Composable
fun KoreScrollEdgeBox(
    modifier: Modifier = Modifier,
    edgeHeight: Dp = KoreScrollEdgeHeight,
    intensity: Float = 1f,
    top: Boolean = true,
    bottom: Boolean = true,
    content: @Composable BoxScope.(scrollModifier: Modifier) -> Unit,
) {
    if (!LocalBlurScrollEdges.current) {
        // Keeps the same Box and modifier as the faded path, so layout does not change when fades
        // are off.
        Box(modifier) { content(Modifier) }
        return
    }
    Box(modifier) {
        // Content is emitted first so the fades draw over it.
        content(Modifier)
        if (top) {
            ScrollEdgeFade(height = edgeHeight, fromTop = true, intensity = intensity, modifier = Modifier.align(Alignment.TopCenter))
        }
        if (bottom) {
            ScrollEdgeFade(height = edgeHeight, fromTop = false, intensity = intensity, modifier = Modifier.align(Alignment.BottomCenter))
        }
    }
}

@Composable
private fun ScrollEdgeFade(
    height: Dp,
    fromTop: Boolean,
    intensity: Float,
    modifier: Modifier = Modifier,
) {
    val bg = KoreTheme.colors.background
    // Only the solid edge stop is clamped to 0..1. With intensity 1 and fromTop, the band runs
    // alpha 1 at the edge, 0.55 at 55% of its height, then 0 where it meets the content.
    val solid = bg.copy(alpha = intensity.coerceIn(0f, 1f))
    val brush = if (fromTop) {
        Brush.verticalGradient(
            0f to solid,
            0.55f to bg.copy(alpha = 0.55f * intensity),
            1f to Color.Transparent,
        )
    } else {
        // The mirror of the top band: the 0.45 stop puts the half-alpha point 55% of the band away
        // from the solid bottom edge, matching the top band.
        Brush.verticalGradient(
            0f to Color.Transparent,
            0.45f to bg.copy(alpha = 0.55f * intensity),
            1f to solid,
        )
    }
    Box(
        modifier
            .fillMaxWidth()
            .height(height)
            .background(brush),
    )
}
