package com.elmedor.korelauncher.ui.home

import com.elmedor.korelauncher.data.widgetstudio.KoreWidget

/**
 * Default content type for catalog items: none.
 */
internal object CatalogNoItemKey :
    (KoreWidget) -> Any? {
    /**
     * Returns null for every widget, so no widget is told apart here.
     */
    override fun invoke(item: KoreWidget): Any? = null
}
