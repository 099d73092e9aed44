/*
 * Drives tab switching from horizontal drags and shares three pieces of state: the selected tab
 * id, the live drag offset and the animated shift. Each drag delta is consumed and added to the
 * offset. On release, a target index is resolved and clamped to the tab list, while a cancel only
 * zeroes the offset.
 */
package com.elmedor.korelauncher.ui.drawer

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Horizontal drag accumulates an offset; past commitPx the neighbouring tab is
// selected, anything short of it springs back.
private class TabSwipeHandler(
    private val tabOrder: List<String>,
    private val commitPx: Float,
    private val scope: CoroutineScope,
    private val selectedTabId: MutableState<String>,
    private val tabDrag: MutableState<Float>,
    private val tabShift: Animatable<Float, AnimationVector1D>
) {
    suspend operator fun invoke(scopeHost: PointerInputScope) = scopeHost.detectHorizontalDragGestures(
        onDragEnd = {
            val idx = tabOrder.indexOf(selectedTabId.value).coerceAtLeast(0)
            val target = when {
                // A leftward (negative) drag moves to the next tab; for example, with commitPx 100
                // and a drag of -120, index 1 becomes 2.
                tabDrag.value <= -commitPx -> idx + 1
                tabDrag.value >= commitPx -> idx - 1
                else -> idx
            }.coerceIn(0, tabOrder.lastIndex)
            if (target != idx) {
                selectedTabId.value = tabOrder[target]
                tabDrag.value = 0f
            } else {
                val from = tabDrag.value
                tabDrag.value = 0f
                // The animation starts from the released offset, which is captured before the
                // reset.
                scope.launch { TabSnapAnimation(tabShift, from).animate() }
            }
        },
        onDragCancel = { tabDrag.value = 0f },
        onHorizontalDrag = { change, drag ->
            change.consume()
            tabDrag.value += drag
        }
    )
}
