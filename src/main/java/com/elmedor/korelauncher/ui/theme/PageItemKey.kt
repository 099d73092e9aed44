package com.elmedor.korelauncher.ui.theme

// Maps a list position to the key of the item at that position.
class PageItemKey(
    private val key: (Int) -> Any,
    private val items: List<Int>
) : (Int) -> Any {
    /**
     * The key is derived from the stored page index, not the position.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
