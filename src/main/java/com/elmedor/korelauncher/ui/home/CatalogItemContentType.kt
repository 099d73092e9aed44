/*
 * Adapts a per-widget content-type function into a per-index one by looking the widget up in
 * items.
 */
package com.elmedor.korelauncher.ui.home

import com.elmedor.korelauncher.data.widgetstudio.KoreWidget

internal class CatalogItemContentType(
    private val contentType: (KoreWidget) -> Any?,
    private val items: List<KoreWidget>,
) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}
