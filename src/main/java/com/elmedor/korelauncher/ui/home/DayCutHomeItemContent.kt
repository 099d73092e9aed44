/*
 * Renders one row of a lazy app list for a given index: the app's icon in a fixed box, a gap, then
 * its label. Tapping the row or the icon reports the app and hides the list through the shared
 * showAppsDelegate flag. Holding the row reports a long press with its offset. The callback
 * objects are remembered per callback and app, so recomposition keeps the same instances while the
 * row still shows the same app.
 */
package com.elmedor.korelauncher.ui.home

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp
import com.elmedor.korelauncher.data.AppInfo
import com.elmedor.korelauncher.ui.components.AppGridItem
import com.elmedor.korelauncher.ui.theme.KoreDimens
import com.elmedor.korelauncher.ui.theme.KoreTheme

class DayCutHomeItemContent(
    private val items: List<AppInfo>,
    private val onAppClick: (AppInfo) -> Unit,
    private val onAppLongClick: (AppInfo, Offset) -> Unit,
    private val dimens: KoreDimens,
    private val showAppsDelegate: MutableState<Boolean>,
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        // The index comes from the lazy list and must lie within items.
        val item = items[index]
        val sheetKey = item.key
        // Remembered on the callback and the app, so a new handler is built only when either one
        // changes; it is also passed as a pointerInput key.
        val longAppLongClick = remember(onAppLongClick, item) { DayCutHomeAppLongClickHandler(onAppLongClick, item) }
        // The row-wide click reports the app and then closes the list; long presses come through
        // the pointer handler, not through clickable.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(onClick = remember(onAppClick, item) { DayCutHomeAppClick(onAppClick, item, showAppsDelegate) })
                // The app key restarts long-press detection when the row shows another app.
                .pointerInput(sheetKey, longAppLongClick)
                .padding(horizontal = dimens.spaceLg, vertical = dimens.spaceXs),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A 44dp box around a 40dp icon keeps the icon at the top start and leaves 4dp spare.
            Box(
                modifier = Modifier.size(44.dp),
                contentAlignment = Alignment.TopStart,
            ) {
                // The icon's tap does the same as the row tap; its own long-press callback does
                // nothing, so the row handler reports long presses.
                AppGridItem(
                    app = item,
                    false,
                    onClick = remember(onAppClick, item) { DayCutHomeAppGridClick(onAppClick, item, showAppsDelegate) },
                    onLongClick = DayCutHomeNoOpOffset,
                    Modifier,
                    false,
                    iconSize = 40.dp,
                )
            }
            // The gap between icon and label takes its width from the theme dimensions.
            Spacer(Modifier.size(dimens.spaceMd))
            Text(
                text = item.label,
                color = KoreTheme.colors.onBackground,
                style = KoreTheme.typography.title,
            )
        }
    }
}
