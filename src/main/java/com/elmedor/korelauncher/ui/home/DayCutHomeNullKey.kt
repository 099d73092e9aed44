/*
 * Maps any item to null, so every item gets the same value.
 */
package com.elmedor.korelauncher.ui.home

// Default content type for list items: none.
object DayCutHomeNullKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
