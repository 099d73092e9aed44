/*
 * Maps an index to contentType of the app at that position in items.
 */
package com.elmedor.korelauncher.ui.home

import com.elmedor.korelauncher.data.AppInfo

class ItemContentTypeAt(
    private val contentType: (AppInfo) -> Any?,
    private val items: List<AppInfo>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
