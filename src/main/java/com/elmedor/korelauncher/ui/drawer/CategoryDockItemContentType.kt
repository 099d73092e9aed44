package com.elmedor.korelauncher.ui.drawer

import com.elmedor.korelauncher.data.AppInfo

/**
 * Maps a category-dock item index to the content type produced by [contentType]
 * for that app.
 */
private class CategoryDockItemContentType(
    private val contentType: (AppInfo) -> Any?,
    private val items: List<AppInfo>,
) : (Int) -> Any? {
    /**
     * Index must lie within items, or the list lookup throws.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
