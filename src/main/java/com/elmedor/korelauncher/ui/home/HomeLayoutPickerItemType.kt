/*
 * Maps a list index to the content type of the style at that position, which may be null.
 */
package com.elmedor.korelauncher.ui.home

import com.elmedor.korelauncher.data.settings.HomeLayoutStyle

private class HomeLayoutPickerItemType(
    private val contentType: (HomeLayoutStyle) -> Any?,
    private val items: List<HomeLayoutStyle>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
