/*
 * Adapts a per-app content-type function to the index-based lookup that a lazy list asks for.
 */
package com.elmedor.korelauncher.ui.home

import com.elmedor.korelauncher.data.AppInfo

private class HomeListItemContentType(
    private val contentType: (AppInfo) -> Any,
    private val items: List<AppInfo>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
