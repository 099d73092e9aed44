package com.elmedor.korelauncher.ui.theme

// Maps a list position to the content type of the item at that position.
class ToolPanelContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    /**
     * Position must lie within items, otherwise the list lookup throws.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
