/*
 * Recognizes downward two- and three-finger swipes and dispatches the configured gesture action
 * with a long-press haptic. For each gesture it tracks the highest count of pressed fingers and
 * their average position, taking a start point the first time two fingers are down. After every
 * finger lifts, it accepts the gesture only if it moved down past a threshold and more than
 * sideways, while the spread between the first two fingers stayed nearly constant.
 */
package com.elmedor.korelauncher.ui.home

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.unit.dp
import com.elmedor.korelauncher.data.settings.GestureAction
import kotlin.math.abs
import kotlin.math.hypot

internal class SwipeGestureHandler(
    private val widgetInteractionLocked: Boolean,
    private val args: HomeScreenArgs,
    private val haptics: HapticFeedback,
    private val dispatchGesture: (GestureAction, String) -> Unit,
) : PointerInputEventHandler {

    override suspend fun PointerInputScope.invoke() {
        // Returning before awaitEachGesture installs no gesture loop, so nothing is detected while
        // locked or when both swipe actions are NONE.
        if (widgetInteractionLocked) return
        if (args.twoFingerSwipeAction == GestureAction.NONE &&
            args.threeFingerSwipeAction == GestureAction.NONE
        ) {
            return
        }
        // Thresholds are converted from dp so they scale with density; pinchGuardPx limits how far
        // the span between the first two fingers may change.
        val swipeThresholdPx = 90.dp.toPx()
        val pinchGuardPx = 130.dp.toPx()
        awaitEachGesture {
            awaitFirstDown(requireUnconsumed = false)
            var pointerCountMax = 1
            var startAvgX = 0f
            var startAvgY = 0f
            // -1 marks that no span has been recorded yet; it is set together with hasStart.
            var startPinchSpan = -1f
            var avgX = 0f
            var avgY = 0f
            var pinchSpan = 0f
            var hasStart = false

            var event = awaitPointerEvent()
            @Suppress("LoopWithTooManyJumpStatements")
            while (true) {
                // Only pressed pointers count, so an event with none pressed means every finger
                // lifted and the gesture ends.
                val pointers = event.changes.filter { it.pressed }
                if (pointers.isEmpty()) break
                if (pointers.size > pointerCountMax) pointerCountMax = pointers.size
                avgX = pointers.map { it.position.x }.average().toFloat()
                avgY = pointers.map { it.position.y }.average().toFloat()
                if (pointers.size >= 2) {
                    val first = pointers[0].position
                    val second = pointers[1].position
                    pinchSpan = hypot(
                        (second.x - first.x).toDouble(),
                        (second.y - first.y).toDouble(),
                    ).toFloat()
                    // The start point is taken only once, when two fingers are first down, so
                    // one-finger movement before that is ignored.
                    if (!hasStart) {
                        hasStart = true
                        startAvgX = avgX
                        startAvgY = avgY
                        startPinchSpan = pinchSpan
                    }
                }
                event = awaitPointerEvent()
            }

            // Only a downward multi-finger swipe that did not change the finger spread counts
            val verticalDelta = avgY - startAvgY
            val horizontalDelta = abs(avgX - startAvgX)
            val pinchDrift = abs(pinchSpan - startPinchSpan)
            // Example at density 1: start avgY 100px, end 300px, sideways shift 50px; 200 exceeds
            // both 90px and 50px, so it counts as vertical.
            val mostlyVertical = hasStart && verticalDelta > swipeThresholdPx && verticalDelta > horizontalDelta
            val pinchGuardPassed = pinchDrift < pinchGuardPx
            if (!mostlyVertical || !pinchGuardPassed) return@awaitEachGesture

            // A gesture that ever reached three fingers uses only the three-finger action and
            // never falls back to the two-finger one.
            if (pointerCountMax >= 3) {
                if (args.threeFingerSwipeAction != GestureAction.NONE) {
                    haptics.performHapticFeedback(HapticFeedbackType.LongPress)
                    dispatchGesture(args.threeFingerSwipeAction, args.threeFingerSwipeApp)
                }
            } else if (pointerCountMax == 2 && args.twoFingerSwipeAction != GestureAction.NONE) {
                haptics.performHapticFeedback(HapticFeedbackType.LongPress)
                dispatchGesture(args.twoFingerSwipeAction, args.twoFingerSwipeApp)
            }
        }
    }
}
