/*
 * Pointer handler that selects an app cell when it is tapped, by writing the cell's id into the
 * shared selection state.
 */
package com.elmedor.korelauncher.ui.home

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

/** Selection-only tap handler for app cells. */
private class AppCellTapHandler(
    private val cell: HomeCell.App,
    private val selected: MutableState<String?>
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // Each tap overwrites the selection, so any previously selected id is replaced.
        detectTapGestures(onTap = { selected.value = cell.id })
    }
}
