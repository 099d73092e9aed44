package com.elmedor.korelauncher.ui.widgetstudio

/** Lazy-list content type of the palette item at an index. */
class PaletteItemsContentType(
    private val contentType: (String) -> Any?,
    private val items: List<String>,
) : (Int) -> Any? {
    /**
     * Same index rule as the key; maps the token at i through contentType.
     */
    override fun invoke(i: Int) = contentType(items[i])
}
