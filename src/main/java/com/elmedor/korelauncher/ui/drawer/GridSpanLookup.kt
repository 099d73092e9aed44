/*
 * Adapts a per-app span function, which runs as an extension on the grid's span scope, into a
 * lookup by item position.
 */
package com.elmedor.korelauncher.ui.drawer

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import com.elmedor.korelauncher.data.AppInfo

class GridSpanLookup(
    private val span: LazyGridItemSpanScope.(AppInfo) -> GridItemSpan,
    private val items: List<AppInfo>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    /**
     * p1 becomes the receiver, so span can read scope values such as maxLineSpan.
     */
    override fun invoke(p1: LazyGridItemSpanScope, p2: Int): GridItemSpan =
        span(p1, items[p2])
}
