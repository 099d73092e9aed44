package com.elmedor.korelauncher.ui.drawer

import com.elmedor.korelauncher.data.AppInfo

/**
 * Maps a category-dock item index to the key produced by [key] for that app.
 */
private class CategoryDockItemKey(
    private val key: (AppInfo) -> Any,
    private val items: List<AppInfo>,
) : (Int) -> Any {
    /**
     * Keys must be distinct across items, since lazy grids reject duplicate keys.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
