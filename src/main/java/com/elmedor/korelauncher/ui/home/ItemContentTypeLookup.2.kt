/*
 * Turns a per-app content-type function into an index-based lookup over items; the index must be
 * in range.
 */
package com.elmedor.korelauncher.ui.home

import com.elmedor.korelauncher.data.AppInfo

class ItemContentTypeLookup(
    private val contentType: (AppInfo) -> Any?,
    private val items: List<AppInfo>,
) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}
