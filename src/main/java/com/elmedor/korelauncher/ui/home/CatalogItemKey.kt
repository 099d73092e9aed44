/*
 * Turns a per-widget key function into an index-based one; an index outside items throws.
 */
package com.elmedor.korelauncher.ui.home

import com.elmedor.korelauncher.data.widgetstudio.KoreWidget

internal class CatalogItemKey(
    private val key: (KoreWidget) -> Any,
    private val items: List<KoreWidget>,
) : (Int) -> Any {
    override fun invoke(index: Int) = key(items[index])
}
