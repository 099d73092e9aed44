/*
 * Renders one drawer grid cell by its position. The app at items[index] goes to DrawerDragItem
 * together with callbacks bound to that app. Selection, drag position and the dragged app live in
 * MutableState objects shared with the caller: the cell writes them and the caller reads them. Two
 * callbacks set selectedApp to this app. A third clears it only while this app is still selected,
 * so a selection made by another cell is not wiped.
 */
package com.elmedor.korelauncher.ui.drawer

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.geometry.Offset
import com.elmedor.korelauncher.data.AppInfo

class DrawerItemContent(
    private val items: List<AppInfo>,
    private val showLabels: Boolean,
    private val onAppClick: (AppInfo) -> Unit,
    private val onCellDragEnd: () -> Unit,
    private val gridState: LazyGridState,
    private val wakeTurbulence: Boolean,
    private val depthLayers: Boolean,
    private val pixelVisualActive: Boolean,
    private val selectedApp: MutableState<AppInfo?>,
    private val onCellDragStart: (AppInfo, Offset) -> Unit,
    private val dragPos: MutableState<Offset>,
    private val dragApp: MutableState<AppInfo?>,
    private val pixelLayout: Boolean = false,
) : @Composable (LazyGridItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyGridItemScope,
        index: Int,
    ) {
        // index comes from the lazy grid and must lie within items. Remembered callbacks are keyed
        // by the app, not by the position.
        val info = items[index]
        // Callbacks are remembered per app so the cell keeps stable lambdas across recompositions.
        DrawerDragItem(
            info,
            showLabels,
            remember(onAppClick, info) { { onAppClick(info) } },
            remember(info) { { _ -> selectedApp.value = info } },
            remember(info) { { _ -> selectedApp.value = info } },
            remember(info) { { if (selectedApp.value == info) selectedApp.value = null } },
            remember(onCellDragStart, info) { { off -> onCellDragStart(info, off) } },
            remember { { pos -> dragPos.value = pos } },
            onCellDragEnd,
            remember { { dragApp.value = null } },
            gridState,
            wakeTurbulence,
            depthLayers,
            pixelVisualActive,
            pixelLayout,
        )
    }
}
