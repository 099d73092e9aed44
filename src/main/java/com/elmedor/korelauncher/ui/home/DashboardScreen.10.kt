package com.elmedor.korelauncher.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.data.DashboardTask
import com.elmedor.korelauncher.ui.theme.KoreColors
import com.elmedor.korelauncher.ui.theme.KoreDimens
import com.elmedor.korelauncher.ui.theme.KoreTheme
import compose.icons.TablerIcons
import compose.icons.tablericons.Calendar
import compose.icons.tablericons.Plus
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

private fun setFlagTrue(state: MutableState<Boolean>) {
    state.value = true
}

/**
 * Extension on ColumnScope, so the header row and any task rows stack in the caller's Column.
 */
@Composable
fun ColumnScope.DashboardCardContent(
    list: List<DashboardTask>,
    task: DashboardTask?,
    dimens: KoreDimens,
    onTaskClick: (DashboardTask) -> Unit,
    colors: KoreColors,
    showCreateTaskDialog: MutableState<Boolean>,
) {
    Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
            ) {
        // A null description marks the calendar icon as decorative, so accessibility services skip
        // it.
        Icon(
                imageVector = TablerIcons.Calendar,
                contentDescription = null,
                modifier = Modifier.size(dimens.iconSize),
                tint = colors.accent,
                )
        // weight(1f) takes all width left by the icon and the 40.dp button, keeping the button at
        // the row's end.
        Column(
                modifier = Modifier
                    .weight(1f)
                    .padding(start = dimens.spaceMd),
                ) {
            Text(
                    text = stringResource(R.string.dashboard_next),
                    color = colors.onSurfaceMuted,
                    style = KoreTheme.typography.caption,
                    )
            // When task is null the "no tasks" text shows even if list is not empty.
            if (task != null) {
                Text(
                        text = task.title,
                        color = colors.onSurface,
                        style = KoreTheme.typography.title,
                        )
                if (task.timeMillis != null) {
                    // Keyed on timeMillis, so the formatted string is rebuilt only when the time
                    // changes. With an English default locale, "EEE, h:mm a" gives text such as
                    // "Mon, 3:05 PM".
                    val dateFormat = remember(task.timeMillis) {
                        SimpleDateFormat("EEE, h:mm a", Locale.getDefault()).format(Date(task.timeMillis))
                    }
                    Text(
                            text = dateFormat,
                            color = colors.accent,
                            style = KoreTheme.typography.caption,
                            )
                }
            } else {
                Text(
                        text = stringResource(R.string.dashboard_no_tasks),
                        color = colors.onSurface,
                        style = KoreTheme.typography.body,
                        )
            }
        }

        // Add task button
        Box(
                modifier = Modifier
                    .size(40.dp)
                    .clip(RoundedCornerShape(dimens.radiusMd))
                    .background(colors.accent.copy(alpha = 0.16f))
                    .clickable { onAddCardClick(showCreateTaskDialog) },
                contentAlignment = Alignment.Center,
                ) {
            Icon(
                    imageVector = TablerIcons.Plus,
                    contentDescription = stringResource(R.string.dashboard_add_task),
                    modifier = Modifier.size(dimens.iconSize),
                    tint = colors.accent,
                    )
        }
    }
    // Every task is listed when there are several or the only one differs from the next task
    if (list.size > 1 || (list.isNotEmpty() && task != list.firstOrNull())) {
        Spacer(modifier = Modifier.size(dimens.spaceSm))
        list.forEach { item -> TaskRow(task = item, onClick = { onTaskRowClick(onTaskClick, item) }) }
    } else if (list.size == 1) {
        Spacer(modifier = Modifier.size(dimens.spaceSm))
        // Only reached when the list holds exactly one item and it equals task, so that row gets
        // onSingleTaskClick instead of the per-item handler.
        TaskRow(list.first(), onClick = { onSingleTaskClick(onTaskClick, list) })
    }
}
