/*
 * Maps a grid position to a key by applying key to items[p1].
 */
package com.elmedor.korelauncher.ui.drawer

import com.elmedor.korelauncher.data.AppInfo

class ItemKeyLookup(
    private val key: (Any?) -> Any,
    private val items: List<AppInfo>,
) : (Int) -> Any {
    override fun invoke(p1: Int): Any = key(items[p1])
}
