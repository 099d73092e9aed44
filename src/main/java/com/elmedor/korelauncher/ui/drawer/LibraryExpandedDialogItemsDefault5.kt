/*
 * Renders one app of the expanded group as an AppGridItem that fills the cell width. It binds the
 * app-level click callbacks to the app at the given index.
 */
package com.elmedor.korelauncher.ui.drawer

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import com.elmedor.korelauncher.data.AppInfo
import com.elmedor.korelauncher.ui.components.AppGridItem

/** Grid item content showing one app of the expanded group. */
internal class LibraryExpandedDialogItemsDefault5(
    private val items: List<AppInfo>,
    private val onAppClick: (AppInfo) -> Unit,
    private val onAppLongClick: (AppInfo, Offset) -> Unit,
)
{
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int)
    {
        val app = items[index]
        // Both lambdas are remembered with the callback and the app as keys, so they are rebuilt
        // only when either changes. The long-click lambda forwards the press position together
        // with the app.
        AppGridItem(app, true, remember(onAppClick, app) { { onAppClick(app) } }, remember(onAppLongClick, app) { { pos: Offset -> onAppLongClick(app, pos) } }, Modifier.fillMaxWidth())
    }

}
