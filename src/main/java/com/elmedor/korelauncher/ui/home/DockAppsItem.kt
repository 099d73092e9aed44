/*
 * Renders the dock entry at a given index of a fixed item list as an icon-only square slot. The
 * four click callbacks pass through unchanged, and the slot size comes from the shared dimensions.
 */
package com.elmedor.korelauncher.ui.home

import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.LayoutCoordinates

import com.elmedor.korelauncher.data.settings.FolderColor
import com.elmedor.korelauncher.ui.theme.KoreDimens

class DockAppsItem(
    private val items: List<DockItem>,
    private val folderColor: FolderColor,
    private val onAppClick: (DockItem) -> Unit,
    private val onAppLongClick: (DockItem, LayoutCoordinates) -> Unit,
    private val onFolderClick: (DockItem, LayoutCoordinates) -> Unit,
    private val onFolderLongClick: (DockItem, LayoutCoordinates) -> Unit,
    private val dimens: KoreDimens,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        // An index outside the list throws IndexOutOfBoundsException before anything is drawn.
        val item = items[i]
        // The slot's side is the icon size plus the medium spacing, so a 48dp icon with 8dp
        // spacing gives a 56dp by 56dp entry.
        DockEntry(
            item = item,
            showLabel = false,
            folderColor = folderColor,
            onAppClick = onAppClick,
            onAppLongClick = onAppLongClick,
            onFolderClick = onFolderClick,
            onFolderLongClick = onFolderLongClick,
            modifier = Modifier.size(dimens.appIconSize + dimens.spaceMd),
        )
    }
}
