/*
 * Builds a lazy-list item lambda that draws one notification as a tappable row, with an accent
 * bell icon beside a title and optional body text. The caller supplies the list, dimensions,
 * colors and open callback once. The returned lambda then reads the item by index each time the
 * list asks for a row, so every index it receives must fall within the list's bounds. Tapping
 * anywhere on the row passes that item to onOpen.
 */
package com.elmedor.korelauncher.ui.home

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextOverflow

import com.elmedor.korelauncher.notif.NotifItem
import com.elmedor.korelauncher.ui.theme.KoreColors
import com.elmedor.korelauncher.ui.theme.KoreDimens
import com.elmedor.korelauncher.ui.theme.KoreTheme

import compose.icons.TablerIcons
import compose.icons.tablericons.BellRinging

/** Row content for one entry of the notifications sheet list, looked up by index in [items]. */
internal fun notificationItemContent(
    items: List<NotifItem>,
    dimens: KoreDimens,
    onOpen: (NotifItem) -> Unit,
    colors: KoreColors,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val item = items[index]
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(dimens.radiusMd))
            .clickable { onOpen(item) }
            .padding(dimens.spaceMd),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // With a null content description, accessibility services skip the icon, and the text
        // column carries the row's meaning.
        Icon(
            TablerIcons.BellRinging,
            contentDescription = null,
            modifier = Modifier.size(dimens.iconSize),
            tint = colors.accent,
        )
        // Weight 1 gives the column all the width left after the icon, so long text ellipsizes
        // instead of overflowing the row.
        Column(modifier = Modifier.weight(1f).padding(start = dimens.spaceMd)) {
            // A blank title falls back to the package name, so a title of "  " shows the posting
            // package on its single line.
            Text(
                text = item.title.ifBlank { item.packageName },
                style = KoreTheme.typography.body,
                color = colors.onSurface,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // Blank body text adds no second line, so title-only rows stay one line tall.
            if (item.text.isNotBlank()) {
                Text(
                    text = item.text,
                    style = KoreTheme.typography.caption,
                    color = colors.onSurfaceMuted,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}
