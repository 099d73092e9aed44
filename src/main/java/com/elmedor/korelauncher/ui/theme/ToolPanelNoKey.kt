package com.elmedor.korelauncher.ui.theme

// Default content type: no type for any item.
object ToolPanelNoKey : (Any?) -> Nothing? {
    /**
     * Returns null for every item, so no panel gets a content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
