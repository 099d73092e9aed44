package com.elmedor.korelauncher.ui.drawer

import com.elmedor.korelauncher.data.AppInfo

/**
 * Maps a category-list item index to the key produced by [key] for that app.
 */
private class CategoryListItemKey(
    private val key: (AppInfo) -> Any,
    private val items: List<AppInfo>,
) : (Int) -> Any {
    /**
     * Duplicate keys across items are rejected by the lazy grid.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
