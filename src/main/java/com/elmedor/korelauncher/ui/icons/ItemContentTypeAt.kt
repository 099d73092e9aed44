package com.elmedor.korelauncher.ui.icons

/** Adapts an item-level content-type function to an index-based one. */
class ItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    /**
     * Index must lie within items; the type comes from that item.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
