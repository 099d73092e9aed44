/*
 * Turns horizontal drags on a widget stack into card switches. While dragging, the finger offset
 * is copied into swipeOffset. On release, the stack either moves to a neighbouring index or
 * springs back to zero. stackGestureActive and onSwiping tell callers a gesture is running, and
 * pendingEnterDirection records which side the new card enters from.
 */
package com.elmedor.korelauncher.ui.home

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.spring
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

internal class StackGestureHandler(
    private val count: Int,
    private val editing: Boolean,
    private val onSwiping: (Boolean) -> Unit,
    private val stackGestureActive: MutableState<Boolean>,
    private val onActiveChange: (Int) -> Unit,
    private val activeState: State<Int>,
    private val pendingEnterDirection: MutableState<Float>,
    private val swipeOffset: Animatable<Float, AnimationVector1D>
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // With one card or in editing mode, no drag detection runs at all.
        if (count <= 1 || editing) return
        // The threshold is converted with the current density; a drag shorter than this in either
        // direction springs back.
        val threshold = 36.dp.toPx()
        coroutineScope {
            var drag = 0f
            var settleJob: Job? = null
            detectHorizontalDragGestures(
                onDragStart = {
                    drag = 0f
                    settleJob?.cancel()
                    stackGestureActive.value = true
                    onSwiping(true)
                },
                onHorizontalDrag = { change, amount ->
                    change.consume()
                    drag += amount
                    settleJob?.cancel()
                    settleJob = launch { swipeOffset.snapTo(drag) }
                },
                onDragEnd = {
                    stackGestureActive.value = false
                    // Past the threshold the stack moves to the next or previous card, wrapping around.
                    val target = when {
                        // With count 3 and active 2, a left drag gives (2+1)%3 = 0; a right drag
                        // from 0 gives (0-1+3)%3 = 2.
                        drag <= -threshold -> (activeState.value + 1) % count
                        drag >= threshold -> (activeState.value - 1 + count) % count
                        else -> null
                    }
                    settleJob?.cancel()
                    if (target != null) {
                        // A left (negative) drag gives 1f and a right drag gives -1f, set before
                        // onActiveChange reports the new index.
                        pendingEnterDirection.value = if (drag < 0f) 1f else -1f
                        drag = 0f
                        onActiveChange(target)
                        onSwiping(false)
                    } else {
                        drag = 0f
                        settleJob = launch {
                            // onSwiping(false) runs only once the spring finishes, and is skipped
                            // if a new drag cancels this job.
                            swipeOffset.animateTo(0f, spring(dampingRatio = 0.90f, stiffness = 1500f))
                            onSwiping(false)
                        }
                    }
                },
                onDragCancel = {
                    stackGestureActive.value = false
                    drag = 0f
                    settleJob?.cancel()
                    settleJob = launch {
                        swipeOffset.animateTo(0f, spring(dampingRatio = 0.90f, stiffness = 1500f))
                    }
                    onSwiping(false)
                }
            )
        }
    }
}
