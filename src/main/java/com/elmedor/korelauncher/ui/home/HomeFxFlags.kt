/*
 * Bundles the home-screen effect settings into one immutable value: two animation choices plus a
 * set of on/off flags.
 */
package com.elmedor.korelauncher.ui.home

import com.elmedor.korelauncher.data.settings.RemovalAnimation
import com.elmedor.korelauncher.data.settings.SwapAnimation

/**
 * Every boolean defaults to false, so a default instance enables only pixel-burst removal and
 * instant swaps.
 */
data class HomeFxFlags(
    val removalAnimation: RemovalAnimation = RemovalAnimation.PIXEL_BURST,
    val dockMagnify: Boolean = false,
    val idleShimmer: Boolean = false,
    val iconRainOnApply: Boolean = false,
    val gravityWell: Boolean = false,
    val neonDragTrail: Boolean = false,
    val tapSeismicWave: Boolean = false,
    val swapAnimation: SwapAnimation = SwapAnimation.INSTANT,
    val quantumTunnel: Boolean = false,
    val constellationIdle: Boolean = false,
)
