/*
 * Lazy-list item content for shapes: it reads the shape at the index, builds a card title from its
 * name, and shows a card whose click runs AddShapeElementAction.
 */
package com.elmedor.korelauncher.ui.theme

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.elmedor.korelauncher.data.theme.StudioShapeKind
import com.elmedor.korelauncher.data.theme.ThemeDocument

internal class ShapeItemsContent(
    private val items: List<*>,
    private val state: ThemeStudioEditorState,
    private val document: ThemeDocument,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The items list is untyped, so an entry that is not a StudioShapeKind throws
        // ClassCastException here.
        val shape = items[index] as StudioShapeKind
        val title = shape.name.lowercase().replaceFirstChar { it.uppercase() }
        // The action is keyed on state, document and ordinal, so it is rebuilt whenever the
        // document changes.
        val onClick = remember(state, document, shape.ordinal) { AddShapeElementAction(state, document, shape) }
        StudioAssetCard(
            title = title,
            selected = true,
            onClick = onClick,
        )
    }
}
