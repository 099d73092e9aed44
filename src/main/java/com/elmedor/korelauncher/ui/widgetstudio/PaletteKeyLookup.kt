package com.elmedor.korelauncher.ui.widgetstudio

// Maps a list index to the key of the item at that index.
private class PaletteKeyLookup(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * Index must lie within items; the key function receives the item itself.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
