package com.elmedor.korelauncher.ui.widgetstudio

/** Lazy-list key of the catalog chip at an index. */
class ChipItemsKey(
    private val key: (WidgetIconCatalog.Entry) -> Any?,
    private val items: List<WidgetIconCatalog.Entry>,
) : (Int) -> Any? {
    /**
     * The index must be within items; the key comes from the entry there.
     */
    override fun invoke(i: Int) = key(items[i])
}
