package com.elmedor.korelauncher.ui.drawer

// Maps a lazy-list index to the key of the item at that index.
internal class TabEditorItemKey(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    /**
     * The key comes from the item, not its position; an out-of-range index throws.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
