/*
 * Maps a list index to the key of the style at that position in items.
 */
package com.elmedor.korelauncher.ui.home

import com.elmedor.korelauncher.data.settings.HomeLayoutStyle

private class HomeLayoutPickerItemKey(
    private val key: (HomeLayoutStyle) -> Any,
    private val items: List<HomeLayoutStyle>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
