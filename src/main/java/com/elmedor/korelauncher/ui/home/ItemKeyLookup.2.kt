/*
 * Maps a list index to the key of the app at that index, using the given key function.
 */
package com.elmedor.korelauncher.ui.home

import com.elmedor.korelauncher.data.AppInfo

class ItemKeyLookup(
    private val key: (AppInfo) -> Any,
    private val items: List<AppInfo>,
) : (Int) -> Any {
    override fun invoke(index: Int) = key(items[index])
}
