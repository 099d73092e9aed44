/*
 * Turns a per-app key function into an index-based key lookup over the same app list.
 */
package com.elmedor.korelauncher.ui.home

import com.elmedor.korelauncher.data.AppInfo

private class HomeListItemKey(
    private val key: (AppInfo) -> Any,
    private val items: List<AppInfo>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
