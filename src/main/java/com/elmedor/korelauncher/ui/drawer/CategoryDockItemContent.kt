/*
 * Draws one lazy-grid cell for the category dock. Given a slot index, it picks that app from the
 * captured list and shows it as a full-width AppGridItem. Clicks and long-presses are bound to
 * that app, and the press position is passed through to the long-click callback.
 */
package com.elmedor.korelauncher.ui.drawer

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import com.elmedor.korelauncher.data.AppInfo
import com.elmedor.korelauncher.ui.components.AppGridItem

/**
 * Renders one category-dock slot as a full-width [AppGridItem].
 */
private class CategoryDockItemContent(
    private val items: List<AppInfo>,
    private val showLabels: Boolean,
    private val onAppClick: (AppInfo) -> Unit,
    private val onAppLongClick: (AppInfo, Offset) -> Unit,
) : @Composable (LazyGridItemScope, Int) -> Unit {
    @Suppress("ComposableLambdaParameterNaming", "ComposableLambdaParameterPosition")
    @Composable
    override fun invoke(scope: LazyGridItemScope, index: Int) {
        // The index must lie in 0 until items.size, or this lookup throws.
        val app = items[index]
        AppGridItem(
            app = app,
            showLabel = showLabels,
            onClick = { onAppClick(app) },
            onLongClick = { pressPos -> onAppLongClick(app, pressPos) },
            modifier = Modifier.fillMaxWidth(),
        )
    }
}
