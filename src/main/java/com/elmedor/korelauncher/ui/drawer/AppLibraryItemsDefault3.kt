/*
 * Resolves the grid span for an index by calling the span lambda on that item inside the given
 * span scope, so per-item spans work by position.
 */
package com.elmedor.korelauncher.ui.drawer

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

internal class AppLibraryItemsDefault3(
    private val span: LazyGridItemSpanScope.(Any?) -> GridItemSpan,
    private val items: List<*>,
): (LazyGridItemSpanScope, Int) -> GridItemSpan
{
    override fun invoke(scope: LazyGridItemSpanScope, index: Int) = scope.span(
        items[index],
    )
}
