package com.elmedor.korelauncher.ui.widgetstudio

// Default content type: none.
private object AppDefaultNull : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
