package com.elmedor.korelauncher.ui.pairs

// Default item key: no key for any item.
object ItemsKeyNull : (Any?) -> Any? {
    /**
     * Returns null for every input, including null items.
     */
    override fun invoke(item: Any?): Any? = null
}
