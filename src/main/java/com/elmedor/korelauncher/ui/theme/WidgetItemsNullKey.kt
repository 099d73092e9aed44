package com.elmedor.korelauncher.ui.theme

// Default key/content type for lazy items: none.
internal object WidgetItemsNullKey : (Any?) -> Nothing? {
    /**
     * Ignores the item and returns null for every position.
     */
    override fun invoke(item: Any?): Nothing? = null
}
