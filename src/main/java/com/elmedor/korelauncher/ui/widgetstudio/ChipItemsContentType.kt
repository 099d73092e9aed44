package com.elmedor.korelauncher.ui.widgetstudio

/** Lazy-list content type of the catalog chip at an index. */
class ChipItemsContentType(
    private val contentType: (WidgetIconCatalog.Entry) -> Any?,
    private val items: List<WidgetIconCatalog.Entry>,
) : (Int) -> Any? {
    /**
     * Same index rule as the key; maps the entry at i through contentType.
     */
    override fun invoke(i: Int) = contentType(items[i])
}
