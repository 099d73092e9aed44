package com.elmedor.korelauncher.ui.icons

/** Adapts an item-level key function to an index-based one. */
class ItemKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    /**
     * Index must lie within items, or the list access throws.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
