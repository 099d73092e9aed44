/*
 * Holds small state helpers and composables for the home dashboard. Boolean and Long? MutableState
 * holders are read or written through thin wrappers. The two submit helpers run the caller's
 * callback, then pass false to the matching flag setter. DashboardCard draws one clickable row for
 * an app. dashboardRow adds up to ten app items to a lazy list, each drawn by dashboardItemContent
 * as an IconTile that hands its app to onLaunch.
 */
package com.elmedor.korelauncher.ui.home

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.data.AppInfo
import com.elmedor.korelauncher.data.DashboardTask
import com.elmedor.korelauncher.ui.theme.KoreColors
import com.elmedor.korelauncher.ui.theme.KoreDimens
import com.elmedor.korelauncher.ui.theme.KoreTheme

private fun getLongState(state: MutableState<Long?>): Long? {
    return state.value
}

private fun setLongState(state: MutableState<Long?>, value: Long?) {
    state.value = value
}

private fun showFlagOne(state: MutableState<Boolean>) {
    setFlagOne(state, true)
}

private fun hideFlagOne(state: MutableState<Boolean>) {
    setFlagOne(state, false)
}

/**
 * Calls onAddTitle before passing false to setFlagOne, so if the callback throws, the flag keeps
 * its current value.
 */
private fun submitTitle(
    onAddTitle: (String, Long?) -> Unit,
    showAddTitle: MutableState<Boolean>,
    title: String,
    activityId: Long?,
) {
    onAddTitle(title, activityId)
    setFlagOne(showAddTitle, false)
}

private fun hideFlagTwo(state: MutableState<Boolean>) {
    setFlagTwo(state, false)
}

private fun showFlagThree(state: MutableState<Boolean>) {
    setFlagThree(state, true)
}

private fun hideFlagThree(state: MutableState<Boolean>) {
    setFlagThree(state, false)
}

/**
 * Follows the same order as submitTitle, but uses setFlagThree and a non-null Long value.
 */
private fun submitLabel(
    onEditLabel: (String, Long) -> Unit,
    showEditLabel: MutableState<Boolean>,
    label: String,
    value: Long,
) {
    onEditLabel(label, value)
    setFlagThree(showEditLabel, false)
}

private fun invokeWithTaskId(function: (String) -> Unit, value: DashboardTask) {
    function(value.id)
}

/**
 * The list must not be empty, because first() throws NoSuchElementException on empty input; for
 * tasks [a, b], only a's id is passed.
 */
private fun invokeWithFirstTaskId(function: (String) -> Unit, value: List<DashboardTask>) {
    function(value.first().id)
}

/** The "continue" card. */
@Composable
private fun ColumnScope.DashboardCard(
    onLaunch: (AppInfo) -> Unit,
    app: AppInfo,
    dim: KoreDimens,
    palette: KoreColors,
) {
    // The whole row is the tap target, so tapping the thumbnail or either text launches app.
    Row(
        modifier = Modifier.fillMaxWidth().clickable { onLaunch(app) },
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AppThumb(app)
        Column(
            modifier = Modifier.padding(start = dim.spaceMd),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = stringResource(R.string.dashboard_continue),
                style = KoreTheme.typography.caption,
                color = palette.onSurfaceMuted,
            )
            Text(
                text = app.label,
                style = KoreTheme.typography.title,
                color = palette.onSurface,
            )
        }
    }
}

// Shows at most the first 10 apps, keyed by each app's key.
private fun LazyListScope.dashboardRow(
    apps: List<AppInfo>,
    onLaunch: (AppInfo) -> Unit,
) {
    val items = apps.take(10)
    // Keys must be unique within the list, since lazy lists reject duplicate keys; with 15 apps,
    // only indices 0 to 9 are emitted.
    items(items.size, key = { index -> items[index].key }) { index ->
        dashboardItemContent(items, onLaunch, index)
    }
}

@Composable
private fun dashboardItemContent(
    items: List<AppInfo>,
    onLaunch: (AppInfo) -> Unit,
    index: Int,
) {
    // The tile and the onLaunch call both read items[index], so a tap reports the same app that
    // the tile shows.
    IconTile(app = items[index], onClick = { onLaunch(items[index]) })
}
