package com.elmedor.korelauncher.ui.widgetstudio

/** Lazy-list key of the palette item at an index. */
class PaletteItemsKey(
    private val key: (String) -> Any?,
    private val items: List<String>,
) : (Int) -> Any? {
    /**
     * The index must be within items; the key comes from the token there.
     */
    override fun invoke(i: Int) = key(items[i])
}
