package com.elmedor.korelauncher.ui.icons

/** Item function that yields null for every item. */
object DefaultItemKey : (Any?) -> Any? {
    /**
     * Ignores its argument; every item, including null, maps to a null key.
     */
    override fun invoke(item: Any?): Any? = null
}
