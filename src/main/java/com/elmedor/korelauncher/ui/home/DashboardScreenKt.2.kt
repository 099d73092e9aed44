/*
 * Lays out a padded column holding a title, an empty-state message when the list is empty, and a
 * height-capped lazy list; the caller supplies spacing and colors, and each row goes to
 * NotificationsSheetItem with the same tap callback, which receives the tapped NotifItem.
 */
package com.elmedor.korelauncher.ui.home

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.notif.NotifItem
import com.elmedor.korelauncher.ui.theme.KoreColors
import com.elmedor.korelauncher.ui.theme.KoreDimens
import com.elmedor.korelauncher.ui.theme.KoreTheme

// Body of the notifications bottom sheet: summary line, empty-state text and list of items.
@Composable
private fun NotificationsSheetContent(
    dimens: KoreDimens,
    colors: KoreColors,
    list: List<NotifItem>,
    onTapNotifEntry: (NotifItem) -> Unit,
) {
    // Top padding is zero; only the bottom gets the extra-large space.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = dimens.spaceMd, end = dimens.spaceMd, top = 0.dp, bottom = dimens.spaceXl)
    ) {
        Text(
            text = stringResource(R.string.dash_summary),
            color = colors.onSurface,
            style = KoreTheme.typography.title,
            modifier = Modifier.padding(dimens.spaceSm),
        )
        // Not an else branch: the empty LazyColumn below still composes, just with no rows.
        if (list.isEmpty()) {
            Text(
                text = stringResource(R.string.notifications_none),
                color = colors.onSurfaceMuted,
                style = KoreTheme.typography.body,
                modifier = Modifier.padding(dimens.spaceMd),
            )
        }
        // The 480 dp cap makes long lists scroll inside the sheet instead of growing it.
        LazyColumn(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(max = 480.dp),
        ) {
            // Keys keep each row tied to its notification as items change; duplicate keys make
            // LazyColumn throw.
            items(list, key = { it.key }) { n ->
                NotificationsSheetItem(
                    n = n,
                    dimens = dimens,
                    colors = colors,
                    onTapNotifEntry = onTapNotifEntry
                )
            }
        }
    }
}
