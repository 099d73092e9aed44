package com.elmedor.korelauncher.ui.theme

// Default content type: no type for any item.
object ShapeNoKey : (Any?) -> Nothing? {
    /**
     * Returns null for every item, so no entry gets a content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
