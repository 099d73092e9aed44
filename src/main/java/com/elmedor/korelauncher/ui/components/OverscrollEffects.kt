package com.elmedor.korelauncher.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.spring
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Velocity
import androidx.compose.ui.unit.dp
import kotlin.math.abs
import kotlin.math.sign
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Rebound overscroll: instead of a clamped glow, the
 * scroll content is genuinely dragged past the edge and springs back
 * on release. In-range scrolling is untouched — the effect only
 * activates once the scrollable is already pinned at its end, so
 * content never gets offset at rest.
 *
 * Apply at the layer of the scrolling container directly (e.g. the
 * `LazyColumn` or the root `Column` driving a slid panel), with
 * [orientation] matching that container's scroll direction.
 */
fun Modifier.reboundOverscroll(orientation: Orientation): Modifier = composed {
    val vertical = orientation == Orientation.Vertical
    val maxPull = with(LocalDensity.current) { 110.dp.toPx() }
    val offset = remember { Animatable(0f) }
    val scope = rememberCoroutineScope()

    val connection = remember(maxPull, vertical) {
        object : NestedScrollConnection {
            // Project the 2D drag onto this modifier's axis so callers
            // don't have to translate orientation themselves.
            private fun Offset.onAxis(): Float = if (vertical) y else x
            private fun Float.asOffset(): Offset =
                if (vertical) Offset(0f, this) else Offset(this, 0f)

            // Runs only after the scrollable has consumed whatever it
            // can — leftover delta here means it's pinned at its end
            // and the user is still dragging outward.
            override fun onPostScroll(
                consumed: Offset,
                available: Offset,
                source: NestedScrollSource,
            ): Offset {
                // Only direct drags stretch; leftover delta from a fling hitting the edge is
                // ignored, so flings stop at the edge without stretching.
                if (source != NestedScrollSource.UserInput) return Offset.Zero
                val delta = available.onAxis()
                if (delta == 0f) return Offset.Zero

                // Diminishing returns: further the stretch, the
                // heavier the drag feels.
                val dampen = 1f - (abs(offset.value) / maxPull).coerceIn(0f, 0.92f)
                // With offset 0 and delta 20px, next is 10px; halving makes the stretch trail the
                // finger.
                val next = (offset.value + delta * dampen * 0.5f).coerceIn(-maxPull, maxPull)
                scope.launch { offset.snapTo(next) }
                // Consuming all leftover delta keeps parent scrollables from also moving while
                // stretched.
                return available
            }

            // Dragging back toward neutral unwinds the stretch
            // instead of letting the scroll position move.
            override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
                val current = offset.value
                val delta = available.onAxis()
                // A drag that points further outward is left to the scrollable and onPostScroll.
                if (current == 0f || delta == 0f || sign(delta) == sign(current)) {
                    return Offset.Zero
                }
                val next = current + delta
                // Clamping at zero stops a reverse drag from flipping the stretch to the other
                // side. With current 20 and delta -30, settled is 0, -20 is consumed, and -10
                // reaches the scrollable.
                val settled = if (current > 0f) next.coerceAtLeast(0f) else next.coerceAtMost(0f)
                scope.launch { offset.snapTo(settled) }
                return (settled - current).asOffset()
            }

            override suspend fun onPreFling(available: Velocity): Velocity {
                if (offset.value == 0f) return Velocity.Zero
                springBack(scope, offset)
                // Taking the whole velocity stops the list from flinging while the content springs
                // back.
                return available
            }

            override suspend fun onPostFling(consumed: Velocity, available: Velocity): Velocity {
                if (offset.value != 0f) {
                    springBack(scope, offset)
                }
                // Leftover velocity is passed on untouched to parents.
                return Velocity.Zero
            }
        }
    }

    this
        .nestedScroll(connection)
        .clipToBounds()
        .graphicsLayer {
            if (vertical) translationY = offset.value
            else translationX = offset.value
        }
}

private fun springBack(scope: CoroutineScope, offset: Animatable<Float, AnimationVector1D>) {
    scope.launch {
        // A damping ratio below 1 lets the content bounce slightly past rest before settling.
        offset.animateTo(
            targetValue = 0f,
            animationSpec = spring(dampingRatio = 0.5f, stiffness = 300f),
        )
    }
}
