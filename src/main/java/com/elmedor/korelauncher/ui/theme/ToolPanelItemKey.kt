package com.elmedor.korelauncher.ui.theme

// Maps a list position to the key of the item at that position.
class ToolPanelItemKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    /**
     * Items may be null; key must still return a non-null value.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
