package com.elmedor.korelauncher.ui.home

// Default per-item function for the app list: yields null for every item.
object ItemsNullKey : (Any?) -> Any? {
    /**
     * Returns null for any item, including a null one.
     */
    override fun invoke(item: Any?): Any? = null
}
