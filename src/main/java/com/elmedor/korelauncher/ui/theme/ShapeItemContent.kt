/*
 * Renders one lazy-list row as a studio asset card for an icon shape, marked selected when it
 * equals the document's icon shape.
 */
package com.elmedor.korelauncher.ui.theme

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.elmedor.korelauncher.data.settings.IconShape
import com.elmedor.korelauncher.data.theme.ThemeDocument

class ShapeItemContent(
    private val items: List<IconShape>,
    private val document: ThemeDocument,
    private val state: ThemeStudioEditorState
) {
    @Composable operator fun invoke(scope: LazyItemScope, index: Int) {
        // The label is the enum name lowercased, with underscores turned to spaces and the first
        // letter capitalised, so an entry named TEAR_DROP shows as "Tear drop".
        val shape = items[index]
        val label = shape.name.lowercase()
            .replace('_', ' ')
            .replaceFirstChar { it.uppercase() }

        StudioAssetCard(
            title = label,
            selected = document.iconShape == shape,
            onClick = remember(state, shape) { SetIconShapeAction(state, shape) }
        )
    }
}
