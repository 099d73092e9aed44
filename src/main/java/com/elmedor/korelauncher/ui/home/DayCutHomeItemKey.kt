/*
 * Turns a per-app key function into an index-based one through items[index]; an out-of-range index
 * throws.
 */
package com.elmedor.korelauncher.ui.home

import com.elmedor.korelauncher.data.AppInfo

class DayCutHomeItemKey(
    private val key: (AppInfo) -> Any?,
    private val items: List<AppInfo>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
