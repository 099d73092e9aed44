package com.elmedor.korelauncher.ui.widgetstudio

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

// Each item is a (label, action) pair shown as an unselected chip.
private class PalettePairItem(
    private val items: List<Any?>,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // Only Pair is checked at runtime; wrong component types fail later, when used.
        @Suppress("UNCHECKED_CAST")
        val (label, onClick) = items[index] as Pair<String, () -> Unit>
        // No active flag is passed, so these chips never show selected.
        PaletteChip(label, onClick = onClick)
    }
}
