/*
 * Renders one library group as a grid cell by taking the group at the given index and passing it
 * to LibraryCard. The app click, long-click and group drag callbacks go through unchanged. Only
 * the expand action is built here.
 */
package com.elmedor.korelauncher.ui.drawer

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.geometry.Offset
import com.elmedor.korelauncher.data.AppInfo

/** Grid item content showing one library group as a card; tapping the card expands that group. */
internal class AppLibraryItemsDefault5(
    private val items: List<AppGroup>,
    private val onAppClick: (AppInfo) -> Unit,
    private val onAppLongClick: (AppInfo, Offset) -> Unit,
    private val largeScreen: Boolean,
    private val onGroupDragStart: (AppGroup, Offset) -> Unit,
    private val onGroupDragMove: (Offset) -> Unit,
    private val onGroupDragEnd: () -> Unit,
    private val onGroupDragCancel: () -> Unit,
    private val expandedDelegate: MutableState<AppGroup?>,
)
{
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int)
    {
        // An index outside items throws from the list lookup.
        val group = items[index]
        // The expand lambda is remembered per group, so it keeps one instance across
        // recompositions while the group is unchanged. Calling it writes this group into
        // expandedDelegate, the state shared with whoever built this object.
        LibraryCard(group, onAppClick, onAppLongClick, remember(group) { { expandedDelegate.value = group } }, largeScreen, onGroupDragStart, onGroupDragMove, onGroupDragEnd, onGroupDragCancel)
    }
}
