/*
 * Shows one clock preset as a tappable card inside a lazy list: the preset is looked up by index,
 * its name becomes the card title, and a tap applies it to the shared editor state.
 */
package com.elmedor.korelauncher.ui.theme

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.elmedor.korelauncher.data.theme.StudioClockPreset

internal class StudioToolPanelItem(
    private val items: List<StudioClockPreset>,
    private val state: ThemeStudioEditorState,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        val item = items[index]
        // Only the first character is raised after lowercasing, so a name like ANALOG becomes
        // "Analog".
        val label = item.name.lowercase().replaceFirstChar { it.uppercase() }
        val onClick =
                remember(state, item.ordinal) {
                    { state.applyClockPreset(item) }
                }

        StudioAssetCard(
                title = label,
                onClick = onClick,
        )
    }
}
