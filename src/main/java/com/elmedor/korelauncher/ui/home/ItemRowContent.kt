/*
 * Draws one lazy-list row: the item at the given index becomes an agenda row with click actions
 * bound to it.
 */
package com.elmedor.korelauncher.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.geometry.Offset
import com.elmedor.korelauncher.data.AppInfo

class ItemRowContent(
    private val items: List<Any>,
    private val onAppClick: (AppInfo) -> Unit,
    private val onAppLongClick: (AppInfo, Offset) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // Every item must be an AppInfo, or this cast throws ClassCastException.
        val app = items[index] as AppInfo
        // Remembered per callback and app, so recomposition reuses the same action unless either
        // changes.
        val click = remember(onAppClick, app) { AppClickAction(onAppClick, app) }
        val longClick = remember(onAppLongClick, app) { AppLongClickAction(onAppLongClick, app) }
        AgendaAppRow(info = app, onClick = click, onLongClick = longClick)
    }
}
