/*
 * Drives the shared drawer offset to 0 when open or to the container height when closed, using a
 * spring seeded by the last release velocity.
 */
package com.elmedor.korelauncher.ui

import androidx.compose.animation.core.animate
import androidx.compose.runtime.MutableState

import com.elmedor.korelauncher.ui.components.koreDrawerSpring

import kotlin.math.abs

/** Animates the drawer offset to its open or closed position. */
internal class DrawerSnapAnimation(
    private val drawerContainerH: MutableState<Float>,
    private val drawerDragging: MutableState<Boolean>,
    private val drawerOffsetPx: MutableState<Float>,
    private val drawerOpen: MutableState<Boolean>,
    private val drawerReleaseVelocity: MutableState<Float>,
) {
    suspend fun run() {
        val containerH = drawerContainerH.value
        // Skip until the container has a measured height, and while a drag controls the offset.
        if (containerH <= 0f || drawerDragging.value) return
        // Float.MAX_VALUE marks an offset that was never placed; it starts at the closed position,
        // so a closed drawer stops there without animating.
        if (drawerOffsetPx.value == Float.MAX_VALUE) {
            drawerOffsetPx.value = drawerContainerH.value
            if (!drawerOpen.value) return
        }

        val target = if (drawerOpen.value) 0f else drawerContainerH.value
        if (abs(drawerOffsetPx.value - target) < 0.5f) {
            drawerOffsetPx.value = target
            return
        }

        // The velocity is used once and then reset, so a later run starts from rest.
        val startVelocity = drawerReleaseVelocity.value
        drawerReleaseVelocity.value = 0f
        // When closing, each frame is capped at the target, so spring overshoot never moves the
        // drawer past closed.
        animate(
            initialValue = drawerOffsetPx.value,
            targetValue = target,
            initialVelocity = startVelocity,
            animationSpec = koreDrawerSpring(),
        ) { value, velocity ->
            drawerOffsetPx.value = if (target > 0f) value.coerceAtMost(target) else value
        }
    }
}
