/*
 * Turns an item-based content-type function into an index-based one by reading items at the index.
 */
package com.elmedor.korelauncher.ui.theme

internal class WidgetItemsAltContentTypeFn(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
