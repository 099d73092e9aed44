package com.elmedor.korelauncher.ui.theme

// Maps a list position to the content type of the item at that position.
class PageContentType(
    private val contentType: (Int) -> Any?,
    private val items: List<Int>
) : (Int) -> Any? {
    /**
     * The type is derived from the stored page index, not the position.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
