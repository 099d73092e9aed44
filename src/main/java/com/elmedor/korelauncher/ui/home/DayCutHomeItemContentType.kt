/*
 * Index-based adapter for a per-app content type function; the index must lie within items, or the
 * lookup throws.
 */
package com.elmedor.korelauncher.ui.home

import com.elmedor.korelauncher.data.AppInfo

class DayCutHomeItemContentType(
    private val contentType: (AppInfo) -> Any?,
    private val items: List<AppInfo>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
