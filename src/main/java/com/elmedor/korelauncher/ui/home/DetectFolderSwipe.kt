package com.elmedor.korelauncher.ui.home

import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.positionChange

import com.elmedor.korelauncher.ui.components.FolderSwipeBindings

import kotlin.math.abs

// Detects swipe gestures on a closed folder icon.
// swipeThresholdPx is the minimum travel along the locked axis for a swipe to fire.
// bindings is read at each down, so a changed setting counts from the next swipe.
internal suspend fun AwaitPointerEventScope.detectFolderSwipe(
    bindings: () -> FolderSwipeBindings,
    swipeThresholdPx: Float
) {
    // requireUnconsumed = false lets the swipe start even when another handler has already
    // consumed the down event.
    val down = awaitFirstDown(requireUnconsumed = false)
    val swipes = bindings()
    var dragDelta = Offset.Zero
    var axis: Orientation? = null
    var cancelled = false

    // Wait for the first significant move to determine the swipe axis; vertical wins ties
    withTimeoutOrNull(viewConfiguration.longPressTimeoutMillis) {
        while (axis == null && !cancelled) {
            val event = awaitPointerEvent()
            // Losing the tracked pointer or lifting it cancels the gesture. Axis stays null, so
            // nothing is consumed below.
            val change = event.changes.firstOrNull { it.id == down.id } ?: run {
                cancelled = true; return@withTimeoutOrNull
            }
            // Movement before the slop is crossed is kept, so it counts toward the swipe
            // threshold.
            dragDelta += change.positionChange()
            if (!change.pressed) { cancelled = true; return@withTimeoutOrNull }
            if (dragDelta.getDistance() > viewConfiguration.touchSlop) {
                // Ties go vertical: a delta of (8, -8) locks Vertical.
                axis = if (abs(dragDelta.y) >= abs(dragDelta.x)) Orientation.Vertical else Orientation.Horizontal
                // The move that locks a bound axis is consumed too, so the page's drawer drag,
                // which claims a swipe from its first unconsumed move past its slop, stands aside.
                if (axis == Orientation.Vertical && swipes.hasVertical || axis == Orientation.Horizontal && swipes.hasHorizontal) change.consume()
            }
        }
    }

    // Only consume events if a slot on that axis is bound
    val shouldConsume = when (axis) {
        Orientation.Vertical -> swipes.hasVertical
        Orientation.Horizontal -> swipes.hasHorizontal
        null -> false
    }
    // With no axis (timeout, cancel) or an unbound axis, events stay unconsumed for other
    // handlers.
    if (!shouldConsume) return

    // Track remaining movement until the finger lifts
    while (true) {
        val event = awaitPointerEvent()
        val change = event.changes.firstOrNull { it.id == down.id }
        if (change != null) {
            dragDelta += change.positionChange()
            // Consuming each move keeps parents such as the pager from also reacting to this drag.
            change.consume()
            if (change.pressed) continue
        }
        break
    }

    // Fire the action for the locked axis if the total travel on it reaches the threshold.
    val totalX = dragDelta.x
    val totalY = dragDelta.y
    when {
        // Y grows downward, so negative totalY is an up swipe. With a threshold of 100, totalY of
        // -120 fires up.
        axis == Orientation.Vertical && abs(totalY) >= swipeThresholdPx ->
            if (totalY < 0) swipes.onAction(swipes.up, swipes.upApp)
            else swipes.onAction(swipes.down, swipes.downApp)
        axis == Orientation.Horizontal && abs(totalX) >= swipeThresholdPx ->
            if (totalX < 0) swipes.onAction(swipes.left, swipes.leftApp)
            else swipes.onAction(swipes.right, swipes.rightApp)
    }
}
