/*
 * Draws one lazy-list entry of the home layout picker: the index picks a style, which is shown as
 * a preview card built from the shared app pool and display options.
 */
package com.elmedor.korelauncher.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.elmedor.korelauncher.data.AppInfo
import com.elmedor.korelauncher.data.settings.HomeLayoutStyle

private class HomeLayoutPickerItemContent(
    private val items: List<HomeLayoutStyle>,
    private val previewPool: List<AppInfo>,
    private val showIcons: Boolean,
    private val alignEnd: Boolean,
    private val appCount: Int,
    private val selected: HomeLayoutStyle,
    private val onSelect: (HomeLayoutStyle) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val style = items[index]
        // The card counts as selected when its style equals selected, and a click passes this
        // card's style to onSelect.
        HomeLayoutCard(
            style = style,
            apps = previewPool,
            showIcons = showIcons,
            alignEnd = alignEnd,
            appCount = appCount,
            selected = style == selected,
            onClick = { onSelect(style) },
        )
    }
}
