package com.elmedor.korelauncher.ui.drawer

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import com.elmedor.korelauncher.data.AppInfo

/**
 * Maps a category-list item index to the [GridItemSpan] produced by [span] for that app.
 */
private class CategoryListItemSpan(
    private val span: (LazyGridItemSpanScope, AppInfo) -> GridItemSpan,
    private val items: List<AppInfo>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    /**
     * Span follows the app rather than its position, so it moves with the app when items reorder;
     * index must be in range.
     */
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan =
        span(scope, items[index])
}
