/*
 * Renders one lazy-list row as a studio asset card for a theme mode, selected when it matches the
 * document's mode, with a click action remembered per state and mode.
 */
package com.elmedor.korelauncher.ui.theme

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.elmedor.korelauncher.data.settings.ThemeMode
import com.elmedor.korelauncher.data.theme.ThemeDocument

class ThemeModeItemContent(
    private val items: List<ThemeMode>,
    private val document: ThemeDocument,
    private val state: ThemeStudioEditorState
) {
    @Composable operator fun invoke(scope: LazyItemScope, index: Int) {
        val mode = items[index]
        // Only lowercases and capitalises the first letter, leaving any underscores in place, so
        // an entry named DARK shows as "Dark".
        val label = mode.name.lowercase().replaceFirstChar { it.uppercase() }

        StudioAssetCard(
            title = label,
            selected = document.themeMode == mode,
            onClick = remember(state, mode) { SetThemeModeAction(state, mode) }
        )
    }
}
