/*
 * Turns an item-based key function into an index lookup over items.
 */
package com.elmedor.korelauncher.ui.theme

internal class ShapeItemsKeyFn(
    private val key: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
