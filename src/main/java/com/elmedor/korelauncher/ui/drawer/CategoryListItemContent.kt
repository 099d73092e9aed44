/*
 * Draws one lazy-grid cell for the category list. It takes a slot index, looks up that app in the
 * captured list and renders it as a full-width AppGridItem. Clicks and long-presses are bound to
 * that app, and the press position reaches the long-click callback.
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
 * Renders one category-list cell as a full-width [AppGridItem].
 */
private class CategoryListItemContent(
    private val items: List<AppInfo>,
    private val showLabels: Boolean,
    private val onAppClick: (AppInfo) -> Unit,
    private val onAppLongClick: (AppInfo, Offset) -> Unit,
) : @Composable (LazyGridItemScope, Int) -> Unit {
    @Suppress("ComposableLambdaParameterNaming", "ComposableLambdaParameterPosition")
    @Composable
    override fun invoke(scope: LazyGridItemScope, index: Int) {
        // The index has to fall within 0 until items.size, or this lookup throws.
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
