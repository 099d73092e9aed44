/*
 * Maps a list index to the key of that item in items.
 */
package com.elmedor.korelauncher.ui.theme

class IconPackItemKey(
    private val key: (Any) -> Any,
    private val items: List<Any>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
