/*
 * Renders the catalog entry at a given list position as a custom widget card.
 */
package com.elmedor.korelauncher.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.elmedor.korelauncher.data.widgetstudio.KoreWidget

internal class CatalogItemContent(
    private val items: List<KoreWidget>,
    private val onPickCustom: (KoreWidget) -> Unit,
) {
    @Composable
    fun LazyItemScope.Item(index: Int) {
        // Throws IndexOutOfBoundsException when index is outside items; a pick passes this entry
        // to onPickCustom.
        val w = items[index]
        CustomWidgetCard(widget = w, onPick = { onPickCustom(w) })
    }
}
