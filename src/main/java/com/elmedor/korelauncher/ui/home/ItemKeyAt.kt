/*
 * Returns key applied to the item at the given index of items.
 */
package com.elmedor.korelauncher.ui.home

import com.elmedor.korelauncher.data.AppInfo

class ItemKeyAt(
    private val key: (AppInfo) -> Any,
    private val items: List<AppInfo>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(items[index])
}
