/*
 * Renders the palette card at a lazy-list index, giving it a click callback remembered per state
 * and palette so recompositions reuse one instance.
 */
package com.elmedor.korelauncher.ui.theme

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

internal class ThemePaletteItemContent(
    private val items: List<StudioPalette>,
    private val state: ThemeStudioEditorState,
) {
    @Composable
    fun LazyItemScope.Content(index: Int) {
        // List.get throws IndexOutOfBoundsException when index falls outside items.
        val palette = items[index]
        PaletteCard(
            palette = palette,
            onClick = remember(state, palette) { ApplyPalette(state, palette) },
        )
    }
}
