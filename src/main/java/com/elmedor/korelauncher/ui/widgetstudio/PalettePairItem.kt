package com.elmedor.korelauncher.ui.widgetstudio

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

// Each item is a (label, action) pair shown as an unselected chip.
internal class PalettePairItem(
    private val items: List<Any?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Only Pair is checked at runtime; wrong component types fail later, when used.
        @Suppress("UNCHECKED_CAST")
        val pair = items[index] as Pair<String, () -> Unit>
        val (label, onClick) = pair
        // No active flag is passed, so these chips never show selected.
        PaletteChip(label, onClick = onClick)
    }
}
