/*
 * Renders the dock entry at a given index of a fixed item list, with labels toggled by one flag
 * for every entry. All four click callbacks pass through unchanged.
 */
package com.elmedor.korelauncher.ui.home

import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.unit.Dp

import com.elmedor.korelauncher.data.settings.FolderColor

class DockFolderItem(
    private val items: List<DockItem>,
    private val showLabels: Boolean,
    private val folderColor: FolderColor,
    private val onAppClick: (DockItem) -> Unit,
    private val onAppLongClick: (DockItem, LayoutCoordinates) -> Unit,
    private val onFolderClick: (DockItem, LayoutCoordinates) -> Unit,
    private val onFolderLongClick: (DockItem, LayoutCoordinates) -> Unit,
    private val slotWidth: Dp,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        // An index outside the list throws IndexOutOfBoundsException.
        val item = items[i]
        // Only the width is fixed to slotWidth, so the entry's height follows its content,
        // including the label when showLabels is true.
        DockEntry(
            item = item,
            showLabel = showLabels,
            folderColor = folderColor,
            onAppClick = onAppClick,
            onAppLongClick = onAppLongClick,
            onFolderClick = onFolderClick,
            onFolderLongClick = onFolderLongClick,
            modifier = Modifier.width(slotWidth),
        )
    }
}
