package com.elmedor.korelauncher.ui.drawer

// Maps a lazy-list index to the content type of the item at that index.
internal class TabEditorItemContentType(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    /**
     * The type comes from the item itself; an out-of-range index throws.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
