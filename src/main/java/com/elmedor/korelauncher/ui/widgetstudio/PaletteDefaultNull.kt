package com.elmedor.korelauncher.ui.widgetstudio

// Default content type: none.
private object PaletteDefaultNull : (Any?) -> Nothing? {
    /**
     * A null content type makes all items one compatible reuse group.
     */
    override fun invoke(item: Any?): Nothing? = null
}
