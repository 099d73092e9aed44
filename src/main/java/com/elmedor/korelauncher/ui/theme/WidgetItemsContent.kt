/*
 * Lazy-list item content for widgets: it casts the entry at the index and shows a titled card
 * whose click adds that widget through AddWidgetElement.
 */
package com.elmedor.korelauncher.ui.theme

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.elmedor.korelauncher.data.theme.StudioWidgetKind

internal class WidgetItemsContent(
    private val items: List<*>,
    private val state: ThemeStudioEditorState,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val widget = items[index] as StudioWidgetKind
        // The name is lowercased and then only its first character is capitalized, so AB_CD gives
        // "Ab_cd".
        val title = widget.name.lowercase().replaceFirstChar { it.uppercase() }
        // The action is remembered per state and ordinal.
        val onClick = remember(state, widget.ordinal) { AddWidgetElement(state, widget) }
        StudioAssetCard(
            title = title,
            onClick = onClick,
        )
    }
}
