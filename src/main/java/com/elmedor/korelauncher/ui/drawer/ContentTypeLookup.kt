/*
 * Adapts a per-app content-type function into a lookup by grid position that reads items[p1].
 */
package com.elmedor.korelauncher.ui.drawer

import com.elmedor.korelauncher.data.AppInfo

class ContentTypeLookup(
    private val contentType: (AppInfo) -> Any?,
    private val items: List<AppInfo>,
) : (Int) -> Any? {
    override fun invoke(p1: Int): Any? = contentType(items[p1])
}
