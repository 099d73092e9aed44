/*
 * Renders one background kind as a card that is marked selected when it equals the kind in the
 * document's background, and applies that kind when clicked.
 */
package com.elmedor.korelauncher.ui.theme

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.elmedor.korelauncher.data.theme.StudioBackgroundKind
import com.elmedor.korelauncher.data.theme.ThemeDocument

internal class ThemeStudioBackgroundKindItemContent(
    private val items: List<StudioBackgroundKind>,
    private val document: ThemeDocument,
    private val state: ThemeStudioEditorState,
) {
    @Composable
    fun LazyItemScope.Content(index: Int) {
        val kind = items[index]
        StudioAssetCard(
            title = kind.name.lowercase().replaceFirstChar { character -> character.uppercase() },
            selected = document.background.kind == kind,
            onClick = remember(state, kind) { ApplyBackgroundKind(state, kind) },
        )
    }
}
