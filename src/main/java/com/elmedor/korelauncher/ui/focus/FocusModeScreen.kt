/*
 * Draws a settings screen for a focus schedule: a header with a back button, a title, a status
 * line and an on/off toggle, then two cards for the start and end times, then a scrollable list of
 * apps that can each be picked. The screen keeps no state of its own. Every value comes in as a
 * parameter and every change goes out through a callback, so the screen updates only when the
 * caller passes new values back in. Times move around as minutes from midnight. formatTime turns
 * them into 12-hour text for the cards, and pickTime opens the platform time picker at that time
 * and returns the chosen hour and minute as minutes. Tapping an app row passes that app's key to
 * onToggleApp, and a row shows as picked when its key is in focusKeys.
 */
package com.elmedor.korelauncher.ui.focus

import android.app.TimePickerDialog
import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.data.AppInfo
import com.elmedor.korelauncher.ui.settings.KoreToggle
import com.elmedor.korelauncher.ui.theme.KoreTheme
import compose.icons.TablerIcons
import compose.icons.tablericons.ArrowLeft
import compose.icons.tablericons.Check
import compose.icons.tablericons.Clock
import java.util.Locale

/**
 * Focus mode: an on/off toggle, a start/end schedule and the set of apps picked for focus.
 */
@Composable
fun FocusModeScreen(
    enabled: Boolean,
    active: Boolean,
    startMinutes: Int,
    endMinutes: Int,
    focusKeys: Set<String>,
    apps: List<AppInfo>,
    onToggle: (Boolean) -> Unit,
    onStart: (Int) -> Unit,
    onEnd: (Int) -> Unit,
    onToggleApp: (String) -> Unit,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val c = KoreTheme.colors
    val d = KoreTheme.dimens
    // The context is read here during composition because pickTime is called later from click
    // lambdas, where a CompositionLocal such as LocalContext cannot be read.
    val ctx = LocalContext.current
    // Sorting on the lowercased label keeps letter case from splitting the order, so "apple" comes
    // before "Banana"; a plain label sort would put "Banana" first. The sort runs again on every
    // recomposition.
    val sorted = apps.sortedBy { it.label.lowercase() }

    Column(
        modifier = modifier
            .fillMaxSize()
            .padding(horizontal = d.spaceLg),
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = d.spaceLg),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(
                modifier = Modifier
                    .size(44.dp)
                    .clip(CircleShape)
                    .background(c.surface)
                    .clickable(onClick = onBack),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    TablerIcons.ArrowLeft,
                    contentDescription = stringResource(R.string.cd_back),
                    modifier = Modifier.size(d.iconSize),
                    tint = c.onSurface,
                )
            }
            Column(modifier = Modifier.weight(1f).padding(start = d.spaceLg)) {
                Text(
                    text = stringResource(R.string.focus_title),
                    style = KoreTheme.typography.titleLarge,
                    color = c.onBackground,
                )
                // The subtitle text and its color both depend on active, not on enabled. So the
                // toggle can be on while the line still shows the ordinary subtitle, whenever the
                // caller reports the schedule as not active.
                Text(
                    text = stringResource(
                        if (active) R.string.focus_active_now else R.string.focus_subtitle,
                    ),
                    style = KoreTheme.typography.caption,
                    color = if (active) c.accent else c.onSurfaceMuted,
                )
            }
            // The toggle only shows the enabled value it was given. A tap sends the new value to
            // onToggle, and the switch stays where it was until the caller passes a changed
            // enabled back in.
            KoreToggle(checked = enabled, onCheckedChange = onToggle)
        }

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = d.spaceMd),
            horizontalArrangement = Arrangement.spacedBy(d.spaceMd),
            verticalAlignment = Alignment.Top,
        ) {
            // Tapping opens the time picker set to the current startMinutes, and the chosen time
            // is passed to onStart as minutes from midnight. The end card below does the same with
            // endMinutes and onEnd.
            TimeCard(
                label = stringResource(R.string.focus_start),
                value = formatTime(startMinutes),
                modifier = Modifier.weight(1f),
                onClick = { pickTime(ctx, startMinutes, onStart) },
            )
            TimeCard(
                label = stringResource(R.string.focus_end),
                value = formatTime(endMinutes),
                modifier = Modifier.weight(1f),
                onClick = { pickTime(ctx, endMinutes, onEnd) },
            )
        }

        Text(
            text = stringResource(R.string.focus_pick_apps),
            style = KoreTheme.typography.label,
            color = c.onSurfaceMuted,
            modifier = Modifier.padding(vertical = d.spaceSm),
        )

        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(bottom = d.space2xl),
            verticalArrangement = Arrangement.spacedBy(d.spaceXs),
        ) {
            // Keying each row by app.key lets the list keep each row's identity when the sorted
            // order changes. Lazy list keys must be unique, so two apps with the same key would
            // fail here.
            items(sorted, key = { it.key }) { app ->
                val picked = app.key in focusKeys
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(d.radiusMd))
                        .clickable { onToggleApp(app.key) }
                        .padding(d.spaceSm),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // When an app has no icon, an empty box of the same size takes its place, so
                    // labels stay lined up across rows whether or not they have an icon.
                    app.icon?.let {
                        Image(
                            painter = BitmapPainter(it),
                            contentDescription = null,
                            modifier = Modifier.size(d.appIconSize),
                        )
                    } ?: Box(modifier = Modifier.size(d.appIconSize))
                    Text(
                        text = app.label,
                        style = KoreTheme.typography.body,
                        color = c.onSurface,
                        modifier = Modifier
                            .weight(1f)
                            .padding(start = d.spaceMd),
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                    // The indicator is an accent-filled circle with a check mark when the app is
                    // picked, and an empty surfaceVariant circle when it is not.
                    Box(
                        modifier = Modifier
                            .size(24.dp)
                            .clip(CircleShape)
                            .background(if (picked) c.accent else c.surfaceVariant),
                        contentAlignment = Alignment.Center,
                    ) {
                        if (picked) {
                            Icon(
                                TablerIcons.Check,
                                contentDescription = null,
                                modifier = Modifier.size(15.dp),
                                tint = c.onAccent,
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Forwards its four arguments by position to the material3 Icon that takes an ImageVector, so the
 * call sites in this file always pass the same fixed set of parameters.
 */
@Composable
private fun Icon(
    imageVector: ImageVector,
    contentDescription: String?,
    modifier: Modifier,
    tint: Color,
) {
    androidx.compose.material3.Icon(imageVector, contentDescription, modifier, tint)
}

/**
 * Shows one labelled time value on a card that can be tapped anywhere. The clip comes before the
 * background and clickable so that both follow the rounded corners, and the padding comes after
 * clickable so the touch area includes the padded edge.
 */
@Composable
private fun TimeCard(
    label: String,
    value: String,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    val c = KoreTheme.colors
    val d = KoreTheme.dimens
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(d.radiusMd))
            .background(c.surface)
            .clickable(onClick = onClick)
            .padding(d.spaceLg),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(
                TablerIcons.Clock,
                contentDescription = null,
                modifier = Modifier.size(d.iconSize),
                tint = c.accent,
            )
            Text(
                text = label,
                style = KoreTheme.typography.caption,
                color = c.onSurfaceMuted,
                modifier = Modifier.padding(start = d.spaceSm),
            )
        }
        Text(
            text = value,
            style = KoreTheme.typography.title.copy(fontWeight = FontWeight.SemiBold),
            color = c.onSurface,
            modifier = Modifier.padding(top = d.spaceXs),
        )
    }
}

/** Minutes-from-midnight → "7:00 AM". */
private fun formatTime(minutes: Int): String {
    // For example, 420 gives h 7 and m 0, which prints "7:00 AM". 780 gives h 13, which prints
    // "1:00 PM". Values from 0 to 1439 cover one day.
    val h = minutes / 60
    val m = minutes % 60
    val ampm = if (h < 12) "AM" else "PM"
    // The hour 0 and the hour 12 both become 12, so 0 minutes prints "12:00 AM" and 720 minutes
    // prints "12:00 PM".
    val h12 = (h % 12).let { if (it == 0) 12 else it }
    // The default locale only affects how the digits are formatted. The "AM" and "PM" suffixes are
    // fixed text.
    return "%d:%02d %s".format(Locale.getDefault(), h12, m, ampm)
}

/**
 * Builds a new dialog, shows it at once and keeps no reference to it. The hour and minute passed
 * in are the input minutes split by 60, and false selects the 12-hour picker view. The listener
 * joins the chosen time back into minutes, so 7:30 becomes 450.
 */
private fun pickTime(ctx: Context, minutes: Int, onPicked: (Int) -> Unit) {
    TimePickerDialog(
        ctx,
        { _, hour, minute -> onPicked(hour * 60 + minute) },
        minutes / 60,
        minutes % 60,
        false,
    ).show()
}
