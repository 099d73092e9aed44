/*
 * Renders the native widget spec at a list position as a picker card.
 */
package com.elmedor.korelauncher.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class FamilyItemContent(
    private val items: List<NativeWidgetSpec>,
    private val onPick: (NativeWidgetSpec) -> Unit,
) {
    @Composable
    fun LazyItemScope.Item(index: Int) {
        // Out-of-range indexes throw; a pick reports this spec to onPick.
        val f = items[index]
        NativeWidgetPickerCard(spec = f, onPick = { onPick(f) })
    }
}
