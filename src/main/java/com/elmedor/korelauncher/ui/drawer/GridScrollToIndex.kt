/*
 * Suspends while jumping the lazy grid to a fixed item index, without animation.
 */
package com.elmedor.korelauncher.ui.drawer

import androidx.compose.foundation.lazy.grid.LazyGridState

private class GridScrollToIndex(
    private val gridState: LazyGridState,
    private val index: Int
) {
    suspend fun run() {
        gridState.scrollToItem(index)
    }
}
