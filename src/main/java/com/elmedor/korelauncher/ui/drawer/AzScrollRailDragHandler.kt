/*
 * Turns vertical drags on a letter rail into list jumps. The handler passes the press point and
 * each later drag position to azScrollRailPickAt. That function maps y to a letter slot, stores
 * the slot in the shared scrubIndex state and calls onPick with that letter's index. Ending or
 * cancelling the drag resets scrubIndex to null. railHeight must already hold the laid-out height
 * for any pick to happen.
 */
package com.elmedor.korelauncher.ui.drawer

import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

internal class AzScrollRailDragHandler(
    private val letters: List<Char>,
    private val indexFor: HashMap<Char, Int>,
    private val onPick: (Int) -> Unit,
    private val railHeight: MutableState<Int>,
    private val scrubIndex: MutableState<Float?>,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectVerticalDragGestures(
            onDragStart = { down ->
                azScrollRailPickAt(
                    letters,
                    indexFor,
                    onPick,
                    railHeight,
                    scrubIndex,
                    down.y,
                )
            },
            onDragEnd = { scrubIndex.value = null },
            onDragCancel = { scrubIndex.value = null },
            onVerticalDrag = { change, _ ->
                azScrollRailPickAt(
                    letters,
                    indexFor,
                    onPick,
                    railHeight,
                    scrubIndex,
                    change.position.y,
                )
            },
        )
    }
}

/**
 * Picks the letter under [y] on a rail of [railHeight] px split evenly among [letters]: marks it
 * in [scrubIndex] and jumps to its first app through [onPick]. A rail not laid out yet picks nothing.
 */
internal fun azScrollRailPickAt(
    letters: List<Char>,
    indexFor: HashMap<Char, Int>,
    onPick: (Int) -> Unit,
    railHeight: MutableState<Int>,
    scrubIndex: MutableState<Float?>,
    y: Float,
) {
    if (letters.isEmpty() || railHeight.value <= 0) return
    // Evenly sized slots, truncated: a 260 px rail with 26 letters and y = 125 gives 125 / 260 *
    // 26 = 12.5, so slot 12. A drag above or below the rail clamps to the first or last letter.
    val slot = (y / railHeight.value * letters.size).toInt().coerceIn(0, letters.lastIndex)
    scrubIndex.value = slot.toFloat()
    // A letter with no entry in indexFor still updates scrubIndex but triggers no jump.
    indexFor[letters[slot]]?.let(onPick)
}
