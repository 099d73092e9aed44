/*
 * Stores the first fresh press in each pointer event in seismic, as its position paired with the
 * wall-clock time in milliseconds, but only when tapSeismicWave is true.
 */
package com.elmedor.korelauncher.ui.home

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerInputScope

suspend fun PointerInputScope.seismicTapHandler(
    tapSeismicWave: Boolean,
    seismic: MutableState<Pair<Offset, Long>?>
) {
    if (!tapSeismicWave) return
    awaitPointerEventScope {
        while (true) {
            // Initial pass observes new presses without consuming them.
            val ev = awaitPointerEvent(PointerEventPass.Initial)
            // Events with no new press, such as moves or releases, are skipped.
            val down = ev.changes.firstOrNull { it.pressed && !it.previousPressed } ?: continue
            seismic.value = down.position to System.currentTimeMillis()
        }
    }
}
