package com.elmedor.korelauncher.ui.home

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass

/**
 * Detects a two-finger pinch-in on the Initial pass. It tracks the widest spread seen between two
 * pressed pointers and calls [onPinchIn] once, when that spread has exceeded 220px and then shrunk
 * by more than 200px. Once three or more pointers have been down, the gesture is ignored. Returns
 * when all pointers are lifted.
 */
internal suspend fun AwaitPointerEventScope.awaitPinchToOpen(onPinchIn: () -> Unit) {
    // The Initial pass sees events before children, and a down already consumed by a child still
    // starts tracking.
    awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Initial)
    var sawThreeFingers = false
    var maxSpread = 0f
    var fired = false
    while (true) {
        val event = awaitPointerEvent(pass = PointerEventPass.Initial)
        val active = event.changes.filter { it.pressed }
        // Never reset before returning, so a third finger cancels the pinch for the rest of the
        // gesture.
        if (active.size >= 3) sawThreeFingers = true
        if (!sawThreeFingers && active.size == 2) {
            val a = active[0].position
            val b = active[1].position
            val spread = kotlin.math.hypot((b.x - a.x).toDouble(), (b.y - a.y).toDouble()).toFloat()
            if (spread > maxSpread) maxSpread = spread
            // For example, a spread peaking at 300px fires once it drops below 100px.
            if (!fired && maxSpread > 220f && maxSpread - spread > 200f) {
                onPinchIn()
                active.forEach { it.consume() }
                fired = true
            }
        }
        if (event.changes.none { it.pressed }) return
    }
}
