package com.elmedor.korelauncher.ui.drawer

import com.elmedor.korelauncher.data.AppInfo

/**
 * Maps a category-list item index to the content type produced by [contentType]
 * for that app.
 */
private class CategoryListItemContentType(
    private val contentType: (AppInfo) -> Any?,
    private val items: List<AppInfo>,
) : (Int) -> Any? {
    /**
     * An index outside items makes the list lookup throw.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
