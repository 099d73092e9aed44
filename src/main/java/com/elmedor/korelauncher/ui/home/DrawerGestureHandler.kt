package com.elmedor.korelauncher.ui.home

import android.content.Context
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.util.VelocityTracker
import androidx.compose.ui.unit.dp
import com.elmedor.korelauncher.launcher.SystemPanels
import kotlin.math.abs

/** Vertical swipe up for drawer, optional swipe down for notifications / quick settings (left / right half). */
internal class DrawerGestureHandler(
    private val widgetInteractionLocked: Boolean,
    private val args: HomeScreenArgs,
    private val context: Context,
    private val showPageManager: MutableState<Boolean>,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
            // When widgets are locked, this handler installs no gesture detection at all.
            if (widgetInteractionLocked) return
            val width = size.width.toFloat()
            // The drawer threshold is in dp, but the swipe-down threshold below is raw pixels:
            // sensitivity 0 gives 220px and 1 gives 70px.
            val distanceThresholdPx = 72.dp.toPx()
            // High sensitivity = small threshold (easy to trigger); low = large threshold.
            val swipeDownDistanceThreshold = 220f - args.swipeDownSensitivity * 150f
            // Finger must move this much before we claim the gesture (avoids stealing horizontal page swipes).
            val verticalSlopPx = 16.dp.toPx()
            awaitEachGesture {
                // Also sees downs that children already consumed, so swipes starting on widgets
                // still count.
                val down = awaitFirstDown(requireUnconsumed = false)
                // Last known position of the first pointer; deltas are accumulated from it.
                var lastX = down.position.x
                var lastY = down.position.y
                val velocityTracker = VelocityTracker()
                velocityTracker.addPosition(down.uptimeMillis, down.position)
                var totalX = 0f
                var totalY = 0f
                val startX = down.position.x
                val startY = down.position.y
                var claimedVertical = false
                // Drawer-follow state: when true, finger drag drives the drawer scroll
                // and we feed deltas to the drawer drag callbacks.
                var followingDrawer = false
                // Once more than one finger is seen during this gesture, releasing it
                // neither opens the drawer nor the system panels.
                var sawMultiFinger = false
                while (true) {
                    val current = awaitPointerEvent()
                    val pressedCount = current.changes.count { it.pressed }
                    if (pressedCount > 1) sawMultiFinger = true
                    // The gesture ends as soon as the first finger lifts or disappears, even if
                    // others stay down.
                    val active = current.changes.firstOrNull { it.id == down.id } ?: break
                    if (!active.pressed) break
                    // Stop watching when another handler consumed this pointer before
                    // this gesture claimed it.
                    if (!claimedVertical && active.isConsumed) break
                    val dx = active.position.x - lastX
                    val dy = active.position.y - lastY
                    lastX = active.position.x
                    lastY = active.position.y
                    totalX += dx
                    totalY += dy
                    if (
                        !claimedVertical &&
                        abs(totalY) > verticalSlopPx &&
                        abs(totalY) > abs(totalX) * 1.2f
                    ) {
                        claimedVertical = true
                        // A drawerless home (the drawer turned off) keeps the drawer shut.
                        if (
                            args.drawerEnabled &&
                            args.drawerFollowEnabled &&
                            totalY < 0f &&
                            !showPageManager.value
                        ) {
                            followingDrawer = true
                            args.onDrawerDragStart()
                            args.onDrawerDrag(totalY - dy)
                        }
                    }
                    velocityTracker.addPosition(active.uptimeMillis, active.position)
                    if (claimedVertical) {
                        // Consume so handlers that check `isConsumed` skip this vertical drag.
                        active.consume()
                        if (followingDrawer) {
                            args.onDrawerDrag(dy)
                        }
                    }
                }
                if (followingDrawer) {
                    // If velocity cannot be computed, the drawer settles as if released at rest.
                    val vy = runCatching { velocityTracker.calculateVelocity().y }.getOrDefault(0f)
                    args.onDrawerDragEnd(vy)
                } else if (claimedVertical && !sawMultiFinger) {
                    if (totalY < -distanceThresholdPx && !showPageManager.value) {
                        if (args.drawerEnabled) args.onOpenDrawer()
                    } else if (
                        args.swipeDownEnabled &&
                        !showPageManager.value &&
                        // Only a swipe that starts in the top swipeDownArea of home pulls a panel.
                        startY < size.height * args.swipeDownArea &&
                        totalY > swipeDownDistanceThreshold
                    ) {
                        // The panel depends on where the finger started, not where it was
                        // released.
                        if (startX < width / 2f) {
                            SystemPanels.expandNotifications(context)
                        } else {
                            SystemPanels.expandQuickSettings(context)
                        }
                    }
                }
            }
    }
}
