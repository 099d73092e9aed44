/*
 * Draws one row of a lazy list of apps, as an object shaped like a lazy list item lambda that
 * takes the item scope and an index. Each call looks up the app at that index and tracks the row's
 * centre in window coordinates as layout happens. When interactive is true, a tap passes the app
 * to onAppClick, and a long press passes the app and that centre to onAppLongClick. The optional
 * icon goes before or after the single-line label, so it always sits on the edge the row is
 * aligned to.
 */
package com.elmedor.korelauncher.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import com.elmedor.korelauncher.data.AppInfo
import com.elmedor.korelauncher.ui.components.KoreAppIconImage

/**
 * scale is used only for the gap between the icon and the label; iconSize and textSize are applied
 * as given.
 */
private class HomeListItemContent(
    private val items: List<AppInfo>,
    private val rowHeight: Dp,
    private val interactive: Boolean,
    private val onAppClick: (AppInfo) -> Unit,
    private val onAppLongClick: (AppInfo, Offset) -> Unit,
    private val alignEnd: Boolean,
    private val showIcons: Boolean,
    private val iconSize: Dp,
    private val scale: Float,
    private val labelColor: Color,
    private val textSize: TextUnit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // index must be within items, or the lookup throws IndexOutOfBoundsException.
        val app = items[index]
        // remember keeps the last measured centre across recompositions of this item, and the
        // value stays Offset.Zero until the first positioning callback runs.
        var anchor by remember { mutableStateOf(Offset.Zero) }
        // The positioning callback rewrites anchor after every layout. The long-press lambda reads
        // anchor only when it fires, so it reports the row's latest centre rather than the one at
        // composition time.
        Row(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .height(rowHeight)
                    .onGloballyPositioned { anchor = it.boundsInWindow().center }
                    .then(
                        if (interactive) {
                            // Clipping before the click modifier keeps whatever the click modifier
                            // draws inside a pill shape. For example, on a 48dp row that is wider
                            // than it is tall, the corner radius is 24dp.
                            Modifier
                                .clip(RoundedCornerShape(percent = 50))
                                .combinedClickableCompat(
                                    onClick = { onAppClick(app) },
                                    onLongClick = { onAppLongClick(app, anchor) },
                                )
                        } else {
                            // Rows that are not interactive get an empty Modifier, so they are
                            // neither clipped nor clickable.
                            Modifier
                        },
                    ),
            horizontalArrangement = if (alignEnd) Arrangement.End else Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // With start alignment the icon comes first, so it sits at the start edge; the block
            // after the label mirrors this for end alignment.
            if (showIcons && !alignEnd) {
                KoreAppIconImage(app = app, modifier = Modifier.size(iconSize))
                // The gap is 14dp times scale: 14dp at 1.0, and 21dp at 1.5.
                Spacer(Modifier.width((14f * scale).dp))
            }
            // The label stays on one line, and longer labels are cut off with an ellipsis.
            Text(
                text = app.label,
                color = labelColor,
                fontSize = textSize,
                fontWeight = FontWeight.Medium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            if (showIcons && alignEnd) {
                Spacer(Modifier.width((14f * scale).dp))
                KoreAppIconImage(app = app, modifier = Modifier.size(iconSize))
            }
        }
    }
}
