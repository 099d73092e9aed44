package com.elmedor.korelauncher.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.data.Countdown
import com.elmedor.korelauncher.ui.theme.KoreColors
import com.elmedor.korelauncher.ui.theme.KoreDimens
import com.elmedor.korelauncher.ui.theme.KoreTheme
import compose.icons.TablerIcons
import compose.icons.tablericons.Clock
import compose.icons.tablericons.Plus
import compose.icons.tablericons.Trash
import java.util.Date

// Countdown card: a header row with an add button, then either the list of
// countdowns (label, remaining time, delete icon) or an empty message.
@Composable
private fun CountdownCard(
    countdowns: List<Countdown>,
    now: Date,
    onAdd: () -> Unit,
    onDelete: (String) -> Unit,
) {
    // Theme values are read once here and shared by the header and every row below.
    val dimens: KoreDimens = KoreTheme.dimens
    val colors: KoreColors = KoreTheme.colors
    DashboardCard {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The header icon has no content description because the title text beside it already
            // names the section.
            Icon(
                imageVector = TablerIcons.Clock,
                contentDescription = null,
                modifier = Modifier.size(dimens.iconSize),
                tint = colors.accent,
            )
            // Weight 1 makes the title take all the free width, which pushes the add button to the
            // end of the row.
            Text(
                text = stringResource(R.string.dash_countdowns),
                modifier = Modifier
                    .weight(1f)
                    .padding(start = dimens.spaceMd),
                color = colors.onSurface,
                style = KoreTheme.typography.title,
            )
            // Small add button.
            Box(
                modifier = Modifier
                    .size(36.dp)
                    .clip(RoundedCornerShape(dimens.radiusMd))
                    .background(colors.accent.copy(alpha = 0.16f))
                    .clickable(onClick = onAdd),
                contentAlignment = Alignment.Center,
            ) {
                // This icon is the only content of the clickable box, so its description is what
                // accessibility services announce for the add button.
                Icon(
                    imageVector = TablerIcons.Plus,
                    contentDescription = stringResource(R.string.dash_add_countdown),
                    modifier = Modifier.size(dimens.iconSize),
                    tint = colors.accent,
                )
            }
        }
        // The spacer keeps the same gap under the header whether the message or the rows follow.
        if (countdowns.isEmpty()) {
            Spacer(modifier = Modifier.size(dimens.spaceSm))
            Text(
                text = stringResource(R.string.dash_countdown_empty),
                color = colors.onSurfaceMuted,
                style = KoreTheme.typography.body,
            )
        } else {
            countdowns.forEach { countdown ->
                Spacer(modifier = Modifier.size(dimens.spaceSm))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Column(modifier = Modifier.weight(1f)) {
                        Text(
                            text = countdown.label,
                            color = colors.onSurface,
                            style = KoreTheme.typography.body,
                        )
                        // Every row uses the same `now`, so all remaining times are measured from
                        // one instant. The text changes only when the caller passes a new `now`.
                        Text(
                            text = countdownText(countdown.dateMillis, now),
                            color = colors.accent,
                            style = KoreTheme.typography.caption,
                        )
                    }
                    // Clipping comes before `clickable`, so the press ripple stays inside the
                    // rounded shape. Deletion passes the id rather than the position.
                    Icon(
                        imageVector = TablerIcons.Trash,
                        contentDescription = stringResource(R.string.dashboard_remove_task),
                        modifier = Modifier
                            .size(dimens.iconSize)
                            .clip(RoundedCornerShape(dimens.radiusSm))
                            .clickable { onDelete(countdown.id) },
                        tint = colors.onSurfaceMuted,
                    )
                }
            }
        }
    }
}
