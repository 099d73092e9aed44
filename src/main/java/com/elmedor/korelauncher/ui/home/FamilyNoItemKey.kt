package com.elmedor.korelauncher.ui.home

/**
 * Default content type for widget family items: none.
 */
internal object FamilyNoItemKey :
    (NativeWidgetSpec) -> Any? {
    /**
     * Returns null for every spec, so no spec is told apart here.
     */
    override fun invoke(item: NativeWidgetSpec): Any? = null
}
