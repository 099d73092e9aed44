/*
 * Counts new touches by adding one to interactionTick for each pointer event that has a fresh
 * press, read in the Initial pass without consuming it.
 */
package com.elmedor.korelauncher.ui.home

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerInputScope

suspend fun PointerInputScope.constellationTapHandler(
    constellation: Boolean,
    interactionTick: MutableState<Int>
) {
    if (!constellation) return
    awaitPointerEventScope {
        while (true) {
            val ev = awaitPointerEvent(PointerEventPass.Initial)
            // Only the change from not pressed to pressed counts, so a held or moving finger adds
            // nothing, and several fingers landing in one event add just one.
            if (ev.changes.any { it.pressed && !it.previousPressed }) {
                interactionTick.value++
            }
        }
    }
}
