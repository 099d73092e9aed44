package com.elmedor.korelauncher.ui.widgetstudio

// Maps a list index to the content type of the item at that index.
private class PaletteTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * Index must lie within items; contentType receives the item itself.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
