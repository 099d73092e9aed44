/*
 * Renders one lazy-list row as a studio asset card for the theme page whose index items holds at
 * that position.
 */
package com.elmedor.korelauncher.ui.theme

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.elmedor.korelauncher.data.theme.ThemeDocument

class PageItemContent(
    private val items: List<Int>,
    private val document: ThemeDocument,
    private val state: ThemeStudioEditorState
) {
    @Composable operator fun invoke(scope: LazyItemScope, index: Int) {
        val pageIndex = items[index]

        // The title is one-based, so page index 0 reads "1 · name"; the click action is remembered
        // per state and page index.
        StudioAssetCard(
            title = "${pageIndex + 1} · ${document.pages[pageIndex].name}",
            selected = document.currentPage == pageIndex,
            onClick = remember(state, pageIndex) { SelectPageAction(state, pageIndex) }
        )
    }
}
