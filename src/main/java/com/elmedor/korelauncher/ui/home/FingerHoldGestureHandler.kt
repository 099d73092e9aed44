package com.elmedor.korelauncher.ui.home

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import com.elmedor.korelauncher.data.settings.GestureAction

/**
 * Two- and three-finger holds on home: two or more fingers kept still for the long-press timeout
 * run [HomeScreenArgs.twoFingerHoldAction] or [HomeScreenArgs.threeFingerHoldAction].
 */
internal class FingerHoldGestureHandler(
    private val widgetInteractionLocked: Boolean,
    private val args: HomeScreenArgs,
    private val haptics: HapticFeedback,
    private val dispatchGesture: (GestureAction, String) -> Unit,
) : PointerInputEventHandler {

    override suspend fun PointerInputScope.invoke() {
        // As with the swipes, nothing is read while widgets are locked or both holds are NONE.
        if (widgetInteractionLocked) return
        if (args.twoFingerHoldAction == GestureAction.NONE &&
            args.threeFingerHoldAction == GestureAction.NONE
        ) {
            return
        }
        val slop = viewConfiguration.touchSlop
        val holdMillis = viewConfiguration.longPressTimeoutMillis
        awaitEachGesture {
            awaitFirstDown(requireUnconsumed = false)
            var event: PointerEvent
            do {
                event = awaitPointerEvent()
                if (event.changes.none { it.pressed }) return@awaitEachGesture
            } while (event.changes.count { it.pressed } < 2)
            var fingers = event.changes.count { it.pressed }
            var start = centre(event)
            // Consumed while two or more fingers are down, so the grid's one-finger long press on
            // an empty cell (the page manager) cancels instead of firing with them.
            event.changes.forEach { it.consume() }
            val broken = withTimeoutOrNull(holdMillis) {
                while (true) {
                    val next = awaitPointerEvent()
                    val pressed = next.changes.count { it.pressed }
                    // A lifted finger ends it; a finger added starts the stillness check again.
                    if (pressed < fingers) break
                    if (pressed > fingers) {
                        fingers = pressed
                        start = centre(next)
                    }
                    // Moving past the slop makes it a swipe, not a hold.
                    if ((centre(next) - start).getDistance() > slop) break
                    next.changes.forEach { it.consume() }
                }
                true
            }
            if (broken != null) return@awaitEachGesture
            // Three or more fingers never fall back to the two-finger action.
            val (action, app) = if (fingers >= 3) {
                args.threeFingerHoldAction to args.threeFingerHoldApp
            } else {
                args.twoFingerHoldAction to args.twoFingerHoldApp
            }
            if (action == GestureAction.NONE) return@awaitEachGesture
            haptics.performHapticFeedback(HapticFeedbackType.LongPress)
            dispatchGesture(action, app)
        }
    }

    /** The average position of the fingers down in [event]. */
    private fun centre(event: PointerEvent): Offset {
        val pressed = event.changes.filter { it.pressed }
        return Offset(
            pressed.map { it.position.x }.average().toFloat(),
            pressed.map { it.position.y }.average().toFloat(),
        )
    }
}
