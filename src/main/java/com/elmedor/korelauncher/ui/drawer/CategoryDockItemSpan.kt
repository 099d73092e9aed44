package com.elmedor.korelauncher.ui.drawer

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import com.elmedor.korelauncher.data.AppInfo

/**
 * Maps a category-dock item index to the [GridItemSpan] produced by [span] for that app.
 */
private class CategoryDockItemSpan(
    private val span: (LazyGridItemSpanScope, AppInfo) -> GridItemSpan,
    private val items: List<AppInfo>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    /**
     * Span is chosen from the app itself, not its position, so reordering items moves spans with
     * them; index must lie within items.
     */
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan =
        span(scope, items[index])
}
