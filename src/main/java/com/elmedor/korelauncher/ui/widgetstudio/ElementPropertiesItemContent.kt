/*
 * Draws one square cell of an icon picker for the catalog entry at the given index. The cell
 * switches to accent colors when the element's iconName equals the entry's name. A click runs a
 * PickEntry built from onChange and that entry.
 */
package com.elmedor.korelauncher.ui.widgetstudio

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

import com.elmedor.korelauncher.data.widgetstudio.WidgetElement
import com.elmedor.korelauncher.ui.theme.KoreColors
import com.elmedor.korelauncher.ui.theme.KoreDimens

internal class ElementPropertiesItemContent(
    private val items: List<WidgetIconCatalog.Entry>,
    private val element: WidgetElement,
    private val dimens: KoreDimens,
    private val colors: KoreColors,
    private val onChange: ((WidgetElement) -> WidgetElement) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or this throws IndexOutOfBoundsException.
        val entry = items[index]
        // Selection is matched by name alone, so entries that share a name all show as selected.
        val selected = element.iconName == entry.name
        // The clip comes before the background so the fill takes the rounded shape. The click
        // handler is remembered per onChange and entry, so it is rebuilt only when either one
        // changes.
        Box(
            modifier = Modifier
                .size(46.dp)
                .clip(RoundedCornerShape(dimens.radiusMd))
                .background(if (selected) colors.accent else colors.surfaceVariant)
                .clickable(onClick = remember(onChange, entry) { PickEntry(onChange, entry) }),
            contentAlignment = Alignment.Center
        ) {
            Icon(
                imageVector = entry.icon,
                contentDescription = entry.name,
                modifier = Modifier.size(24.dp),
                tint = if (selected) colors.onAccent else colors.onSurface
            )
        }
    }
}
