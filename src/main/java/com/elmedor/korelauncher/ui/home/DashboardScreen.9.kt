package com.elmedor.korelauncher.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.core.graphics.drawable.toBitmap
import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.data.AppInfo
import com.elmedor.korelauncher.data.Countdown
import com.elmedor.korelauncher.data.DashboardTask
import com.elmedor.korelauncher.ui.theme.KoreTheme
import compose.icons.TablerIcons
import compose.icons.tablericons.Battery
import compose.icons.tablericons.ChartBar
import compose.icons.tablericons.Check
import compose.icons.tablericons.Plus
import kotlinx.coroutines.delay
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The dashboard — the glance surface. Greeting and date, next task, battery + screen time,
 * countdowns, a quote, recent apps, and optional now-playing and notification summary cards.
 * Refreshed every minute.
 */
@Composable
fun DashboardContent(
    tasks: List<DashboardTask>,
    recentApps: List<AppInfo>,
    onAppClick: (AppInfo) -> Unit,
    onAddTask: (String, Long) -> Unit,
    onRemoveTask: (Long) -> Unit,
    countdowns: List<Countdown>,
    onAddCountdown: (String, Long) -> Unit,
    onRemoveCountdown: (String) -> Unit,
    showNowPlaying: Boolean,
    showCountdown: Boolean,
    showQuote: Boolean,
    showSummary: Boolean,
    unreadTotal: Int,
    unreadApps: Int,
    onToggleCard: (key: String, enabled: Boolean) -> Unit,
    quoteStyle: Int,
    onCycleQuoteStyle: () -> Unit,
    nowPlayingProvider: () -> com.elmedor.korelauncher.notif.NowPlaying?,
    onToggleMusic: () -> Unit,
    onNextTrack: () -> Unit,
    onOpenMusic: (String) -> Unit,
    modifier: Modifier = Modifier
) {
    val colors = KoreTheme.colors
    val dimens = KoreTheme.dimens
    val context = LocalContext.current

    // Battery and screen time are read synchronously here so the first frame has values before the
    // refresh loop runs.
    var now by remember { mutableStateOf(Date()) }
    var battery by remember { mutableStateOf(readBattery(context)) }
    var screenTimeMinutes by remember { mutableStateOf(readScreenTimeMinutes(context)) }
    var showAddTask by remember { mutableStateOf(false) }
    var showCardPicker by remember { mutableStateOf(false) }
    var showAddCountdown by remember { mutableStateOf(false) }

    // Keyed on Unit, so the loop starts once when the dashboard enters composition and is
    // cancelled when it leaves. Ticks are not aligned to the minute, so the greeting, date and
    // countdowns can lag the wall clock by up to 59 seconds.
    LaunchedEffect(Unit) {
        while (true) {
            now = Date()
            battery = readBattery(context)
            screenTimeMinutes = readScreenTimeMinutes(context)
            // The delay comes after the reads, so the first pass overwrites the values captured at
            // composition at once and then refreshes every 60 s.
            delay(60_000)
        }
    }

    // First task that is untimed or not yet due; falls back to the first task.
    val nextTask = tasks.firstOrNull { it.timeMillis == null || it.timeMillis >= now.time } ?: tasks.firstOrNull()
    // First recent app, shown in the quick-launch card.
    val lastApp = recentApps.firstOrNull()

    // The content scrolls vertically, and the recent-apps LazyRow scrolls horizontally inside it.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = dimens.spaceLg),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Header row: greeting on the left, "add a card" button on the right.
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
            // The weight pushes the add-card button to the right edge of the header.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = greeting(now),
                    color = colors.onBackground,
                    style = KoreTheme.typography.titleLarge,
                    modifier = Modifier.padding(start = dimens.spaceXs, top = dimens.spaceLg, bottom = dimens.spaceXs)
                )
                // Remembered so the formatter is not rebuilt on every minute tick. The locale is
                // fixed when it is first created.
                val dateFmt = remember { SimpleDateFormat("EEEE, MMMM d", Locale.getDefault()) }
                Text(
                    text = dateFmt.format(now),
                    color = colors.onSurfaceMuted,
                    style = KoreTheme.typography.body,
                    modifier = Modifier.padding(start = dimens.spaceXs, bottom = dimens.spaceLg)
                )
            }
            // 44 dp gives the icon-only button a usable touch target.
            Box(
                modifier = Modifier
                    .size(44.dp)
                    .clip(RoundedCornerShape(dimens.radiusMd))
                    .background(colors.accent.copy(alpha = 0.16f))
                    .clickable { showCardPicker = true },
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    TablerIcons.Plus,
                    contentDescription = stringResource(R.string.dash_add_card),
                    tint = colors.accent,
                    modifier = Modifier.size(dimens.iconSize)
                )
            }
        }

        // The card receives a provider rather than a value, so it reads the current track itself.
        if (showNowPlaying) { NowPlayingCard(nowPlayingProvider, onToggleMusic, onNextTrack, onOpenMusic) }
        // The spacer is emitted only with the card, so a hidden card leaves no extra gap.
        if (showSummary) { NotificationSummaryCard(unreadTotal, unreadApps); Spacer(Modifier.size(dimens.spaceMd)) }
        DashboardCard { val t = nextTask; if (t == null) {
            Text(
                text = "No upcoming task",
                color = colors.onSurfaceMuted,
                style = KoreTheme.typography.body
            )
        } else {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The weight lets a long title ellipsize instead of pushing the time and check
                // button off the row.
                Column(Modifier.weight(1f)) {
                    Text(text = "Next up", color = colors.onSurfaceMuted, style = KoreTheme.typography.label)
                    Text(
                        text = t.title,
                        color = colors.onSurface,
                        style = KoreTheme.typography.title,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                }
                // Untimed tasks show only their title, with no time column.
                if (t.timeMillis != null) {
                    // The "h:mm a" pattern gives 12-hour time with a marker; a task at 14:05 shows
                    // as "2:05 PM".
                    Text(
                        text = SimpleDateFormat("h:mm a", Locale.getDefault()).format(Date(t.timeMillis)),
                        color = colors.accent,
                        style = KoreTheme.typography.title
                    )
                }
                Spacer(Modifier.size(dimens.spaceSm))
                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(dimens.radiusSm))
                        .clickable { onRemoveTask(t.id) }
                        .padding(horizontal = dimens.spaceSm, vertical = dimens.spaceXs),
                    contentAlignment = Alignment.Center
                ) {
                    Icon(
                        TablerIcons.Check,
                        contentDescription = "Complete",
                        tint = colors.onSurfaceMuted,
                        modifier = Modifier.size(20.dp)
                    )
                }
            }
        }
        }
        Spacer(Modifier.size(dimens.spaceMd))

        // Stat cards — battery + screen-time, side by side.
        Row(
            horizontalArrangement = Arrangement.spacedBy(dimens.spaceMd),
            verticalAlignment = Alignment.Top
        ) {
            StatCard(
                icon = TablerIcons.Battery,
                label = stringResource(R.string.dashboard_battery),
                value = battery?.let { "$it%" } ?: "—",
                modifier = Modifier.weight(1f)
            )
            StatCard(
                icon = TablerIcons.ChartBar,
                label = stringResource(R.string.dashboard_screen_time),
                value = screenTimeMinutes?.let { formatDuration(it) } ?: stringResource(R.string.dashboard_screen_time_na),
                modifier = Modifier.weight(1f)
            )
        }
        Spacer(Modifier.size(dimens.spaceMd))

        // Countdowns; the card's add action opens the add-countdown dialog.
        if (showCountdown) { CountdownCard(countdowns, now, { showAddCountdown = true }, onRemoveCountdown); Spacer(Modifier.size(dimens.spaceMd)) }

        if (showQuote) { QuoteCard(quoteStyle, onCycleQuoteStyle); Spacer(Modifier.size(dimens.spaceMd)) }

        // Quick-launch for the first recent app.
        val app = lastApp
        // The first recent app also appears in the row below; this card is a larger shortcut to
        // it.
        if (app != null) {
            DashboardCard {
                Row(
                    Modifier
                        .fillMaxWidth()
                        .clickable { onAppClick(app) },
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Column(Modifier.weight(1f)) {
                        Text(
                            text = stringResource(R.string.dashboard_quick_launch),
                            color = colors.onSurfaceMuted,
                            style = KoreTheme.typography.label
                        )
                        Text(
                            text = app.label,
                            color = colors.onSurface,
                            style = KoreTheme.typography.title,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis
                        )
                    }
                    Text(
                        text = stringResource(R.string.dashboard_open),
                        color = colors.accent,
                        style = KoreTheme.typography.title
                    )
                }
            }
            Spacer(Modifier.size(dimens.spaceMd))
        }

        // Recently-used apps — horizontal scroll of small icon cards.
        if (recentApps.isNotEmpty()) {
            Text(
                text = stringResource(R.string.dashboard_recent),
                color = colors.onSurfaceMuted,
                style = KoreTheme.typography.label,
                modifier = Modifier.padding(start = dimens.spaceXs, bottom = dimens.spaceXs)
            )
            LazyRow(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(dimens.spaceMd)
            ) {
                // Item keys must be unique within a LazyRow, so recentApps must never hold two
                // entries with the same packageName; a duplicate key throws at layout time.
                items(items = recentApps, key = { it.packageName }) { app ->
                    Column(
                        modifier = Modifier
                            .width(72.dp)
                            .clickable { onAppClick(app) },
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Box(
                            modifier = Modifier
                                .size(56.dp)
                                .clip(RoundedCornerShape(dimens.radiusMd))
                                .background(colors.surface),
                            contentAlignment = Alignment.Center
                        ) {
                            androidx.compose.foundation.Image(
                                bitmap = app.icon.toBitmap(96, 96).asImageBitmap(),
                                contentDescription = null,
                                modifier = Modifier
                                    .size(dimens.iconSize)
                                    .clip(RoundedCornerShape(dimens.radiusSm))
                            )
                        }
                        Spacer(Modifier.size(dimens.spaceXs))
                        Text(
                            text = app.label,
                            color = colors.onSurfaceMuted,
                            style = KoreTheme.typography.label,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                            textAlign = TextAlign.Center
                        )
                    }
                }
            }
        }

        Spacer(Modifier.size(dimens.spaceLg))
    }

    if (showAddTask) {
        AddTaskDialog(onDismiss = { showAddTask = false }, onAdd = { t, m -> onAddTask(t, m); showAddTask = false })
    }
    if (showCardPicker) {
        // The picker gets the current visibility flags. Changes go out through onToggleCard and
        // come back as new parameter values, not through local state.
        CardPickerDialog(showNowPlaying, showSummary, showCountdown, showQuote, onToggleCard, { showCardPicker = false })
    }
    if (showAddCountdown) {
        // The dialog closes only after the countdown has been handed to the caller.
        AddCountdownDialog(onDismiss = { showAddCountdown = false }, onAdd = { n, m -> onAddCountdown(n, m); showAddCountdown = false })
    }
}
