/*
 * Builds the launcher's dashboard screen in Compose. DashboardContent lays out a scrolling column
 * of glass cards: a greeting and date header, the next task with its task list, battery and
 * screen-time stats, optional now-playing, notification-summary, countdown and quote cards, a
 * quick-launch card and recent apps. Tasks, countdowns, card flags and the quote style all come
 * from the caller, and every change goes back out through callbacks instead of being stored here.
 * Local state covers the clock, battery and screen-time readings (refreshed once a minute), the
 * open flags of three dialogs, and a polling loop inside the now-playing card. The add-task,
 * add-countdown and card-picker dialogs are composed after the scrolling column while their flag
 * is set, and each confirm callback forwards its values and then clears the flag. Plain helpers
 * turn typed hours into epoch millis, format durations, countdown labels and greetings, and read
 * the battery and usage stats, turning failures into null.
 */
package com.elmedor.korelauncher.ui.home

import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.os.BatteryManager
import android.provider.Settings
import android.widget.DatePicker
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.KeyboardArrowDown
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.graphics.drawable.toBitmap
import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.data.AppInfo
import com.elmedor.korelauncher.data.AppUsage
import com.elmedor.korelauncher.data.Countdown
import com.elmedor.korelauncher.data.DashboardTask
import com.elmedor.korelauncher.notif.NotifItem
import com.elmedor.korelauncher.notif.NotificationBadges
import com.elmedor.korelauncher.notif.NowPlaying
import com.elmedor.korelauncher.ui.components.KoreAppIconImage
import com.elmedor.korelauncher.ui.components.KoreDialogFrame
import com.elmedor.korelauncher.ui.components.KorePrimaryButton
import com.elmedor.korelauncher.ui.components.KoreSecondaryButton
import com.elmedor.korelauncher.ui.components.KoreTextInput
import com.elmedor.korelauncher.ui.components.koreGlass
import com.elmedor.korelauncher.ui.settings.KoreToggle
import com.elmedor.korelauncher.ui.theme.KoreColors
import com.elmedor.korelauncher.ui.theme.KoreDimens
import com.elmedor.korelauncher.ui.theme.KoreTheme
import compose.icons.TablerIcons
import compose.icons.tablericons.Battery
import compose.icons.tablericons.BellRinging
import compose.icons.tablericons.Calendar
import compose.icons.tablericons.ChartBar
import compose.icons.tablericons.Check
import compose.icons.tablericons.Clock
import compose.icons.tablericons.Music
import compose.icons.tablericons.PlayerPause
import compose.icons.tablericons.PlayerPlay
import compose.icons.tablericons.PlayerTrackNext
import compose.icons.tablericons.Plus
import compose.icons.tablericons.Trash
import java.text.SimpleDateFormat
import java.time.Instant
import java.time.ZoneId
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.delay

/**
 * Collects a countdown name and a target date and hands both to onConfirm. The dialog never closes
 * itself, so the caller must clear its own flag in both onConfirm and onDismiss, as
 * DashboardContent does.
 */
@Composable
private fun AddCountdownDialog(onDismiss: () -> Unit, onConfirm: (String, Long) -> Unit) {
    // The Context is needed because DatePickerDialog is a framework dialog built from an Android
    // Context rather than a composable.
    val colors = KoreTheme.colors; val dimens = KoreTheme.dimens; val context = LocalContext.current
    // The target defaults to one week from now.
    var name by remember { mutableStateOf("") }; var target by remember { mutableStateOf(System.currentTimeMillis() + 7L * 86_400_000L) }
    // Both fields live in remember, so they start over each time the dialog leaves composition and
    // is opened again.
    KoreDialogFrame(onDismiss = onDismiss) {
        Text("Add Countdown", style = KoreTheme.typography.title, color = colors.onSurface); Spacer(Modifier.height(10.dp))
        KoreTextInput(label = "Event Name", value = name, onValueChange = { name = it }, placeholder = "Trip to Japan"); Spacer(Modifier.height(10.dp))
        // The picker opens on the day currently held in target. Calendar months and
        // DatePickerDialog months are both zero-based, so set(y, m, d, ...) needs no adjustment. A
        // chosen day is stored as local midnight, so picking 14 March sets 00:00:00.000 that day.
        // Until a day is picked, target keeps the current time of day one week ahead. Setting
        // minDate to now keeps earlier days unselectable.
        KorePrimaryButton(text = "Pick Target Date", fullWidth = true, onClick = {
            val cal = Calendar.getInstance().apply { timeInMillis = target }
            DatePickerDialog(context, { _, y, m, d -> Calendar.getInstance().apply { set(y, m, d, 0, 0, 0); set(Calendar.MILLISECOND, 0); target = timeInMillis } }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).apply { datePicker.minDate = System.currentTimeMillis(); show() }
        })
        // The date and the day count are both derived from target in the system time zone. With
        // the default target, the caption shows the date a week ahead and 7 days.
        Spacer(Modifier.height(10.dp)); Text("Selected: ${Instant.ofEpochMilli(target).atZone(ZoneId.systemDefault()).toLocalDate().toString()}  •  ${daysUntil(Instant.ofEpochMilli(target).atZone(ZoneId.systemDefault()).toLocalDate())} days", style = KoreTheme.typography.caption, color = colors.onSurfaceMuted)
        // Add stays disabled while the name is empty or whitespace, so onConfirm only receives a
        // trimmed, non-empty name together with the current target millis.
        Spacer(Modifier.height(dimens.spaceMd)); Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(dimens.spaceMd)) { KoreSecondaryButton(text = "Cancel", onClick = onDismiss, modifier = Modifier.weight(1f)); KorePrimaryButton(text = "Add", enabled = name.isNotBlank(), onClick = { onConfirm(name.trim(), target) }, modifier = Modifier.weight(1f)) }
    }
}

/**
 * Holds the raw text of the three fields and wires them to addTaskDialogContent. Hour and minute
 * text pass through the digit filters further down before they are stored.
 */
@Composable private fun AddTaskDialog(onDismiss: () -> Unit, onConfirm: (String, Long) -> Unit) {
    val colors = KoreTheme.colors
    val dimens = KoreTheme.dimens
    val titleState = remember { mutableStateOf("") }
    // durationState holds the hour field's text and deadlineState holds the minute field's text,
    // as the read and change calls below pair them.
    val durationState = remember { mutableStateOf("") }
    val deadlineState = remember { mutableStateOf("") }
    // The same onDismiss goes both to the frame and to the Close action inside the content.
    KoreDialogFrame(onDismiss = onDismiss) {
        // The save lambda drops blank task text and trims the rest, so onConfirm only sees
        // non-empty titles. Whether a time exists at all was already decided by buildTime inside
        // the content's save handler.
        addTaskDialogContent(
            dimens, colors, readTitle(titleState), readHour(durationState), readMinute(deadlineState),
            { onTitleChange(titleState, it) }, { onHourChange(durationState, it) }, { onMinuteChange(deadlineState, it) },
            onDismiss,
        ) { text, at -> if (text.isNotBlank()) onConfirm(text.trim(), at) }
    }
}

// Content of the add-task dialog: the task field, hour and minute fields side by side,
// and the close and save actions.
@Composable
private fun addTaskDialogContent(
    dimens: KoreDimens,
    colors: KoreColors,
    task: String,
    hour: String,
    minute: String,
    onTaskChange: (String) -> Unit,
    onHourChange: (String) -> Unit,
    onMinuteChange: (String) -> Unit,
    onClose: () -> Unit,
    onSave: (text: String, remindAtMillis: Long) -> Unit,
) {
    // This column draws its own glass panel inside the dialog frame, with the title, fields and
    // actions stacked from the top.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .koreGlass(RoundedCornerShape(dimens.radiusXl), tintAlpha = 0.5f)
            .padding(dimens.spaceXl),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = stringResource(R.string.dashboard_add_task),
            style = KoreTheme.typography.titleLarge,
            color = colors.onSurface,
            modifier = Modifier.padding(bottom = dimens.spaceLg),
        )

        DialogField(
            value = task,
            onValueChange = onTaskChange,
            hint = stringResource(R.string.dashboard_task_hint),
            imeAction = ImeAction.Next,
        )

        Spacer(modifier = Modifier.size(dimens.spaceMd))

        // The hour and minute fields each get weight 1f, so they split the row's width equally
        // after the spacing between them.
        Row(
            horizontalArrangement = Arrangement.spacedBy(dimens.spaceMd),
            verticalAlignment = Alignment.Top,
        ) {
            Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                DialogField(
                    value = hour,
                    onValueChange = onHourChange,
                    hint = stringResource(R.string.dashboard_task_hour),
                    imeAction = ImeAction.Next,
                )
            }
            Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                DialogField(
                    value = minute,
                    onValueChange = onMinuteChange,
                    hint = stringResource(R.string.dashboard_task_minute),
                    imeAction = ImeAction.Done,
                )
            }
        }

        Spacer(modifier = Modifier.size(dimens.spaceXl))

        // Close and Save sit at the end of the row as plain clickable text. Applying clip before
        // clickable keeps the ripple inside the rounded corners.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.Top,
        ) {
            Text(
                text = stringResource(R.string.action_close),
                style = KoreTheme.typography.label,
                color = colors.onSurfaceMuted,
                modifier = Modifier
                    .clip(RoundedCornerShape(dimens.radiusMd))
                    .clickable(onClick = onClose)
                    .padding(horizontal = dimens.spaceLg, vertical = dimens.spaceSm),
            )
            Spacer(modifier = Modifier.size(dimens.spaceMd))
            // Save is always enabled. For example, hour "7" with minute "" saves 07:00 today, or
            // 07:00 tomorrow if that time has already passed.
            Text(
                text = stringResource(R.string.dashboard_save_task),
                style = KoreTheme.typography.label,
                color = colors.accent,
                modifier = Modifier
                    .clip(RoundedCornerShape(dimens.radiusMd))
                    .clickable {
                        // A blank or non-numeric hour gives no time, and then nothing is saved. The
                        // task text is passed exactly as typed, with no trimming or emptiness check
                        // here.
                        buildTime(hour, minute)?.let { onSave(task, it) }
                    }
                    .padding(horizontal = dimens.spaceLg, vertical = dimens.spaceSm),
            )
        }
    }
}

/**
 * Shows one toggle per optional card and reports each flip as onToggle(key, newValue), using the
 * keys "now_playing", "summary", "countdown" and "quote". The checked states are taken from the
 * parameters on each composition. The dialog stays open after a toggle and closes only through
 * onDismiss.
 */
@Composable
fun CardPickerDialog(
    showNowPlaying: Boolean,
    showSummary: Boolean,
    showCountdown: Boolean,
    showQuote: Boolean,
    onToggle: (String, Boolean) -> Unit,
    onDismiss: () -> Unit,
) {
    val k = KoreTheme.colors; val d = KoreTheme.dimens
    KoreDialogFrame(onDismiss) {
        val shape = RoundedCornerShape(d.radiusXl)
        // clip comes before koreGlass so the glass drawing is cut to the same rounded shape.
        Column(
            Modifier.fillMaxWidth().clip(shape).koreGlass(shape, tintAlpha = 0.5f)
                .padding(d.spaceXl)
        ) {
            Text(
                stringResource(R.string.dash_add_card),
                style = KoreTheme.typography.titleLarge, color = k.onSurface,
                modifier = Modifier.padding(bottom = d.spaceLg)
            )
            CardToggleRow(stringResource(R.string.dash_now_playing), showNowPlaying) { onToggle("now_playing", it) }
            CardToggleRow(stringResource(R.string.dash_summary), showSummary) { onToggle("summary", it) }
            CardToggleRow(stringResource(R.string.dash_countdowns), showCountdown) { onToggle("countdown", it) }
            CardToggleRow(stringResource(R.string.dash_quote), showQuote) { onToggle("quote", it) }
        }
    }
}

// ── App thumbnail ────────────────────────────────────────────

@Composable
fun AppThumb(info: AppInfo) {
    val d = KoreTheme.dimens
    // Shows only the app's icon at the theme's app-icon size, with the label as its content
    // description for screen readers.
    KoreAppIconImage(info, Modifier.size(d.appIconSize), contentDescription = info.label)
}

// ── Add-task dialog ──────────────────────────────────────────

private fun writeTitle(state: MutableState<String>, v: String) { state.value = v }
private fun readTitle(state: MutableState<String>): String = state.value
private fun writeHour(state: MutableState<String>, v: String) { state.value = v }
private fun readHour(state: MutableState<String>): String = state.value
private fun writeMinute(state: MutableState<String>, v: String) { state.value = v }
private fun readMinute(state: MutableState<String>): String = state.value

/**
 * Title text is stored unfiltered. Trimming and the blank check happen only when the task is
 * saved.
 */
private fun onTitleChange(state: MutableState<String>, v: String) { writeTitle(state, v) }

// Hour and minute fields keep only the first two digits typed.
private fun onHourChange(state: MutableState<String>, v: String) { writeHour(state, v.filter { it.isDigit() }.take(2)) }
/**
 * Examples: typing "1a2" stores "12", pasting "07:45" stores "07", and a third digit after "12" is
 * dropped.
 */
private fun onMinuteChange(state: MutableState<String>, v: String) { writeMinute(state, v.filter { it.isDigit() }.take(2)) }

// A blank title adds nothing.
private fun submitTask(
    onAdd: (String, Long?) -> Unit,
    title: MutableState<String>,
    hour: MutableState<String>,
    minute: MutableState<String>,
) {
    if (readTitle(title).isNotBlank()) {
        onAdd(readTitle(title).trim(), buildTime(readHour(hour), readMinute(minute)))
    }
}

/**
 * One label-and-toggle row. The label takes weight 1f, so the toggle is always placed at the row's
 * end.
 */
@Composable
private fun CardToggleRow(label: String, checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    val colors = KoreTheme.colors
    val dimens = KoreTheme.dimens

    Row(
        modifier              = Modifier.fillMaxWidth().padding(vertical = dimens.spaceSm),
        verticalAlignment     = Alignment.CenterVertically
    ) {
        Text(
            text     = label,
            style    = KoreTheme.typography.body,
            color    = colors.onSurface,
            modifier = Modifier.weight(1f)
        )
        KoreToggle(checked = checked, onCheckedChange = onCheckedChange)
    }
}

// Countdown card: a header row with an add button, then either the list of
// countdowns (label, remaining time, delete icon) or an empty message.
@Composable
private fun CountdownCard(
    countdowns: List<Countdown>,
    now: Date,
    onAdd: () -> Unit,
    onDelete: (String) -> Unit,
) {
    // Each row's remaining-time caption is computed from the now passed in, so it only advances
    // when the parent's minute timer replaces now.
    val dimens: KoreDimens = KoreTheme.dimens
    val colors: KoreColors = KoreTheme.colors
    DashboardCard {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(
                imageVector = TablerIcons.Clock,
                contentDescription = null,
                modifier = Modifier.size(dimens.iconSize),
                tint = colors.accent,
            )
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
                Icon(
                    imageVector = TablerIcons.Plus,
                    contentDescription = stringResource(R.string.dash_add_countdown),
                    modifier = Modifier.size(dimens.iconSize),
                    tint = colors.accent,
                )
            }
        }
        // An empty list shows the placeholder text instead of rows. The header with the add button
        // is drawn either way.
        if (countdowns.isEmpty()) {
            Spacer(modifier = Modifier.size(dimens.spaceSm))
            Text(
                text = stringResource(R.string.dash_countdown_empty),
                color = colors.onSurfaceMuted,
                style = KoreTheme.typography.body,
            )
        } else {
            // Rows are drawn with forEach inside the card's Column rather than a lazy list, so
            // every countdown is composed at once. Each trash icon passes its countdown's id to
            // onDelete.
            countdowns.forEach { countdown ->
                Spacer(modifier = Modifier.size(dimens.spaceSm))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Column(modifier = Modifier.weight(1f)) {
                        Text(
                            text = countdown.label,
                            color = colors.onSurface,
                            style = KoreTheme.typography.body,
                        )
                        // Example: with now on 10 March, a target on 13 March reads "in 3 days"
                        // and a target on 9 March reads "Yesterday".
                        Text(
                            text = countdownText(countdown.dateMillis, now),
                            color = colors.accent,
                            style = KoreTheme.typography.caption,
                        )
                    }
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

/**
 * A round 34 dp transport button. RoundedCornerShape(50) means 50 percent corners, which turns the
 * square box into a circle.
 */
@Composable
private fun DashIconButton(icon: ImageVector, onClick: () -> Unit) {
    val c = KoreTheme.colors
    Box(
        modifier = Modifier
            .size(34.dp)
            .clip(RoundedCornerShape(50))
            .background(c.surfaceVariant.copy(alpha = 0.55f))
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) { Icon(icon, null, modifier = Modifier.size(18.dp), tint = c.onSurface.copy(alpha = 0.85f)) }
}

/**
 * Shared glass container for the dashboard cards: full width, rounded, tinted at 0.22, with its
 * content laid out top-start in a Column.
 */
@Composable
private fun DashboardCard(content: @Composable ColumnScope.() -> Unit) {
    val d = KoreTheme.dimens
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .koreGlass(RoundedCornerShape(d.radiusLg), tintAlpha = 0.22f)
            .padding(d.spaceMd),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        content = content,
    )
}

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

    // now drives the greeting, the date line, the choice of next task and every countdown label.
    // Replacing it once a minute is what makes all of these advance.
    var now by remember { mutableStateOf(Date()) }
    // Battery and screen time are read synchronously at first composition, so the first frame
    // already has values. Either may be null, and then its card shows a placeholder.
    var battery by remember { mutableStateOf(readBattery(context)) }
    var screenTimeMinutes by remember { mutableStateOf(readScreenTimeMinutes(context)) }
    // The same MutableState is read here through delegation and handed to DashboardCardContent,
    // whose plus button sets it to true to open the add-task dialog.
    val showAddTaskState = remember { mutableStateOf(false) }
    var showAddTask by showAddTaskState
    var showCardPicker by remember { mutableStateOf(false) }
    var showAddCountdown by remember { mutableStateOf(false) }

    // Because it is keyed on Unit, the loop starts once when DashboardContent enters composition
    // and is cancelled when it leaves. The first pass re-reads at once, and each later pass
    // follows a 60,000 ms delay.
    LaunchedEffect(Unit) {
        while (true) {
            now = Date()
            battery = readBattery(context)
            screenTimeMinutes = readScreenTimeMinutes(context)
            delay(60_000)
        }
    }

    // First task that is untimed or not yet due; falls back to the first task.
    val nextTask = tasks.firstOrNull { it.timeMillis == null || it.timeMillis >= now.time } ?: tasks.firstOrNull()
    // First recent app, shown in the quick-launch card.
    val lastApp = recentApps.firstOrNull()

    // The column scrolls as a whole. The dialogs are composed after it closes, so they are not
    // part of the scroll content.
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
            // The greeting column takes the remaining width, which keeps the add-card button at
            // the right edge.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = greeting(now),
                    color = colors.onBackground,
                    style = KoreTheme.typography.titleLarge,
                    modifier = Modifier.padding(start = dimens.spaceXs, top = dimens.spaceLg, bottom = dimens.spaceXs)
                )
                // The formatter is created once and reused for each new now, so the default locale
                // is fixed at the moment it was first remembered. The pattern gives text like
                // Tuesday, March 4.
                val dateFmt = remember { SimpleDateFormat("EEEE, MMMM d", Locale.getDefault()) }
                Text(
                    text = dateFmt.format(now),
                    color = colors.onSurfaceMuted,
                    style = KoreTheme.typography.body,
                    modifier = Modifier.padding(start = dimens.spaceXs, bottom = dimens.spaceLg)
                )
            }
            // Opens the card picker. The picker's toggles go straight to onToggleCard, so the
            // cards below appear or disappear once the caller updates the show flags.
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

        // The now-playing card carries its own bottom padding, which is why no Spacer follows it,
        // unlike the summary, countdown and quote cards.
        if (showNowPlaying) { NowPlayingCard(nowPlayingProvider, onToggleMusic, onNextTrack, onOpenMusic) }
        // The summary card receives the caller's unread counts, and these take precedence over the
        // counts the card derives from the notification list.
        if (showSummary) { NotificationSummaryCard(unreadTotal, unreadApps); Spacer(Modifier.size(dimens.spaceMd)) }
        // Next task with the "+" that opens the add-task dialog; a row's trash removes its task.
        DashboardCard {
            // Example: at 09:00, with tasks [A at 08:00 today, B untimed], nextTask is B. If every
            // task has a past time, it falls back to A. The trash handler removes a task by its
            // id.
            DashboardCardContent(tasks, nextTask, dimens, { onRemoveTask(it.id) }, colors, showAddTaskState)
        }
        Spacer(Modifier.size(dimens.spaceMd))

        // Stat cards — battery + screen-time, side by side.
        Row(
            horizontalArrangement = Arrangement.spacedBy(dimens.spaceMd),
            verticalAlignment = Alignment.Top
        ) {
            // Shows for example "83%", or a dash when readBattery returned null.
            StatCard(
                icon = TablerIcons.Battery,
                label = stringResource(R.string.dashboard_battery),
                value = battery?.let { "$it%" } ?: "—",
                modifier = Modifier.weight(1f)
            )
            // 135 minutes shows as "2h 15m". Null, meaning no usage access or no data, shows the
            // not-available string.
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

        // The quote style is owned by the caller. Tapping the card only asks the caller to cycle
        // it.
        if (showQuote) { QuoteCard(quoteStyle, onCycleQuoteStyle); Spacer(Modifier.size(dimens.spaceMd)) }

        // Quick-launch for the first recent app.
        val app = lastApp
        if (app != null) {
            DashboardCard {
                // The whole row is clickable, not just the Open text, and it launches the same app
                // shown by name.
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
                // recentApps must not repeat a package name, because lazy-list item keys have to
                // be unique. Keying by package also keeps each item attached to its app when the
                // order changes.
                items(items = recentApps, key = { it.packageName }) { app ->
                    Column(
                        modifier = Modifier
                            .width(72.dp)
                            .clickable { onAppClick(app) },
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // A 56 dp rounded tile with the icon centred at the theme icon size. The
                        // 72 dp column width leaves room for a one-line, ellipsized label.
                        Box(
                            modifier = Modifier
                                .size(56.dp)
                                .clip(RoundedCornerShape(dimens.radiusMd))
                                .background(colors.surface),
                            contentAlignment = Alignment.Center
                        ) {
                            KoreAppIconImage(
                                app,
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

    // Each dialog's confirm forwards the values first and then clears its flag. The dialog then
    // leaves composition, so its remembered fields start empty the next time.
    if (showAddTask) {
        AddTaskDialog(onDismiss = { showAddTask = false }, onConfirm = { t, m -> onAddTask(t, m); showAddTask = false })
    }
    if (showCardPicker) {
        // The picker has no confirm step and closes only through its dismiss callback.
        CardPickerDialog(showNowPlaying, showSummary, showCountdown, showQuote, onToggleCard, { showCardPicker = false })
    }
    if (showAddCountdown) {
        AddCountdownDialog(onDismiss = { showAddCountdown = false }, onConfirm = { n, m -> onAddCountdown(n, m); showAddCountdown = false })
    }
}

/**
 * Lets the add-task button inside the card content set the flag owned by DashboardContent.
 */
private fun setFlagTrue(state: MutableState<Boolean>) {
    state.value = true
}

/**
 * Draws the header row of the next-task card (calendar icon, the next task's title and time or an
 * empty message, and the add button), followed by the task rows. The state passed as
 * showCreateTaskDialog is set to true by the add button.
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
        Icon(
                imageVector = TablerIcons.Calendar,
                contentDescription = null,
                modifier = Modifier.size(dimens.iconSize),
                tint = colors.accent,
                )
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
            if (task != null) {
                Text(
                        text = task.title,
                        color = colors.onSurface,
                        style = KoreTheme.typography.title,
                        )
                if (task.timeMillis != null) {
                    // The formatted time is cached per timeMillis, so a change in the next task's
                    // time reformats it. For example, 14:05 on a Monday reads Mon, 2:05 PM in an
                    // English locale.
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
                    .clickable { setFlagTrue(showCreateTaskDialog) },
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
        // Example: tasks [A, B] with next task B list both rows. A single task A that is also the
        // next task falls to the branch below and still shows one row.
        Spacer(modifier = Modifier.size(dimens.spaceSm))
        // Each row's trash forwards its own task to onTaskClick, which DashboardContent maps to
        // onRemoveTask with the task's id.
        list.forEach { item -> TaskRow(task = item, onRemove = { onTaskClick(item) }) }
    } else if (list.size == 1) {
        Spacer(modifier = Modifier.size(dimens.spaceSm))
        // Only reached when the list holds exactly one item and it equals task, so that row gets
        // its own handler.
        TaskRow(list.first(), onRemove = { onTaskClick(list.first()) })
    }
}

/**
 * Summarizes active notifications. The counts come from the parameters when given and otherwise
 * from NotificationBadges.active. The none, single or several choice for taps and texts always
 * uses the collected list.
 */
@Composable fun NotificationSummaryCard(
    notificationCount: Int? = null,
    appBadgeCount: Int? = null,
) {
    val context = LocalContext.current
    val colors = KoreTheme.colors
    val dimens = KoreTheme.dimens
    val notificationsEnabled = NotificationBadges.isAccessGranted(context)
    // collectAsState recomposes the card whenever the active notification list emits a new value.
    val notifications by NotificationBadges.active.collectAsState()
    // rememberSaveable keeps the sheet flag across configuration changes such as rotation.
    var showNotificationSheet by rememberSaveable { mutableStateOf(false) }
    // Example: with three notifications from two apps and no parameters, unread is 3 and apps is
    // 2. DashboardContent always passes both numbers, so there the caller's counts are shown.
    val unread = notificationCount ?: notifications.size
    val apps = appBadgeCount ?: notifications.map { it.packageName }.distinct().size

    DashboardCard {
        // Opens a single notification directly, lists several in a sheet, or asks for listener access.
        val onClick: () -> Unit = remember(notificationsEnabled, notifications, context) {
            {
                // The lambda is rebuilt only when access, the list or the context change, so each
                // tap acts on the list current at its last rebuild. With access and zero
                // notifications a tap does nothing.
                if (notificationsEnabled) {
                    when (notifications.size) {
                        0 -> Unit
                        1 -> NotificationBadges.open(context, notifications.first())
                        else -> showNotificationSheet = true
                    }
                } else {
                    // runCatching turns a failure to start the settings screen into a silent
                    // no-op. FLAG_ACTIVITY_NEW_TASK lets the start succeed from a Context that is
                    // not an Activity.
                    runCatching {
                        context.startActivity(
                            Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                        )
                    }
                }
            }
        }
        // singleOrNull is null for zero or several notifications, so only a lone notification
        // shows its own title and text. A blank title or text falls back to the count strings.
        val singleNotification = notifications.singleOrNull()
        val title = if (!notificationsEnabled) {
            stringResource(R.string.settings_badges_grant)
        } else {
            singleNotification?.title?.takeIf { it.isNotBlank() }
                ?: stringResource(R.string.dash_summary_unread, unread)
        }
        val subtitle = if (!notificationsEnabled) {
            stringResource(R.string.perm_notif_summary)
        } else {
            singleNotification?.text?.takeIf { it.isNotBlank() }
                ?: stringResource(R.string.dash_summary_apps, apps)
        }

        Row(
            Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(dimens.radiusMd))
                .clickable(onClick = onClick),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(
                Modifier
                    .size(48.dp)
                    .clip(RoundedCornerShape(dimens.radiusMd))
                    .background(colors.accent.copy(alpha = 0.18f)),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    TablerIcons.BellRinging,
                    null,
                    Modifier.size(26.dp),
                    tint = colors.accent,
                )
            }
            Column(
                Modifier
                    .weight(1f)
                    .padding(start = dimens.spaceMd),
            ) {
                Text(
                    stringResource(R.string.dash_summary),
                    color = colors.onSurfaceMuted,
                    style = KoreTheme.typography.caption,
                )
                Text(
                    title,
                    color = colors.onSurface,
                    style = KoreTheme.typography.title,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                Text(
                    subtitle,
                    color = colors.accent,
                    style = KoreTheme.typography.caption,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
    // The sheet needs more than one notification even while the flag is set, so it disappears if
    // the list shrinks to one.
    if (showNotificationSheet && notifications.size > 1) {
        NotificationsSheet(
            items = notifications,
            onOpen = { NotificationBadges.open(context, it) },
            onDismiss = { showNotificationSheet = false },
        )
    }
}

/**
 * ModalBottomSheet is an experimental Material3 API, which is why the opt-in is needed.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable private fun NotificationsSheet(
    items: List<NotifItem>,
    onOpen: (NotifItem) -> Unit,
    onDismiss: () -> Unit,
) {
    val colors = KoreTheme.colors
    val dimens = KoreTheme.dimens
    ModalBottomSheet(onDismissRequest = onDismiss, containerColor = colors.surface) {
        LazyColumn(
            Modifier
                .fillMaxWidth()
                .padding(
                    start = dimens.spaceLg,
                    end = dimens.spaceLg,
                    bottom = dimens.spaceLg,
                ),
        ) {
            // A header item comes before the notification rows in the same lazy list.
            item {
                Text(
                    stringResource(R.string.dash_summary),
                    color = colors.onSurface,
                    style = KoreTheme.typography.titleLarge,
                    modifier = Modifier.padding(bottom = dimens.spaceSm),
                )
            }
            // Keys join the package name and the notification key, so equal notification keys from
            // different apps still differ. Each package-and-key pair must be unique, because
            // lazy-list keys have to be unique.
            itemsIndexed(
                items = items,
                key = { _, item -> "${item.packageName}:${item.key}" },
            ) { index, item ->
                Row(
                    Modifier
                        .fillMaxWidth()
                        .height(dimens.touchTarget)
                        .clickable { onOpen(item) },
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Column(Modifier.weight(1f)) {
                        Text(
                            item.title,
                            color = colors.onSurface,
                            style = KoreTheme.typography.body,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                        Text(
                            item.text,
                            color = colors.onSurfaceMuted,
                            style = KoreTheme.typography.caption,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }
                }
                // Dividers go between rows only: with three items, indices 0 and 1 get one and
                // index 2 does not.
                if (index < items.lastIndex) HorizontalDivider(color = colors.outline)
            }
        }
    }
}

// State helpers and tap handlers for the now-playing card, and the quote card.

@Composable
private fun QuoteCard(style: Int, onCycleStyle: () -> Unit) {
    val colors = KoreTheme.colors
    val dimens = KoreTheme.dimens
    // Quotes.today() is called once when the card enters composition. The quote stays fixed while
    // the card remains on screen, even across a change of day.
    val quote = remember { Quotes.today() }
    DashboardCard {
        Box(modifier = Modifier.fillMaxWidth().clickable(onClick = onCycleStyle)) {
            Column {
                // Style 1 shows large text with a dash-prefixed author, and style 2 an italic
                // muted quote. Any other value, including 0 or a negative number, gives the
                // default layout with a large opening quote mark.
                when (style) {
                    1 -> {
                        Text(quote.text, style = KoreTheme.typography.titleLarge, color = colors.onSurface)
                        Text("— ${quote.author}", style = KoreTheme.typography.label, color = colors.accent, modifier = Modifier.padding(top = dimens.spaceSm))
                    }
                    2 -> {
                        Text(quote.text, style = KoreTheme.typography.title.copy(fontStyle = FontStyle.Italic), color = colors.onSurfaceMuted)
                        Text(quote.author, style = KoreTheme.typography.caption, color = colors.onSurfaceMuted, modifier = Modifier.padding(top = dimens.spaceXs))
                    }
                    else -> {
                        Text("“", style = KoreTheme.typography.clock.copy(fontSize = 44.sp), color = colors.accent)
                        Text(quote.text, style = KoreTheme.typography.title, color = colors.onSurface)
                        Text(quote.author, style = KoreTheme.typography.caption, color = colors.accent, modifier = Modifier.padding(top = dimens.spaceSm))
                    }
                }
            }
        }
    }
}

private fun nowPlayingValue(state: MutableState<NowPlaying?>) = state.value
private fun nowPlayingSet(state: MutableState<NowPlaying?>, value: NowPlaying?) { state.value = value }
private fun accessValue(state: MutableState<Boolean>) = state.value
private fun accessSet(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun countValue(state: MutableState<Int>) = state.value
private fun countSet(state: MutableState<Int>, value: Int) { state.value = value }

// With notification access the tap opens the playing app; without it, the listener settings are shown.
internal fun onCardClick(access: MutableState<Boolean>, nowPlaying: NowPlaying?, context: Context, onOpenPackage: (String?) -> Unit) {
    // The access state is read at tap time, so the branch follows the latest stored access check.
    if (accessValue(access)) {
        onOpenPackage(nowPlaying?.packageName)
    } else {
        runCatching {
            context.startActivity(Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }
}
/**
 * With no now-playing entry the tap opens with a null package; otherwise action runs.
 */
internal fun onPlayingClick(nowPlaying: NowPlaying?, onOpenPackage: (String?) -> Unit, action: () -> Unit) {
    if (nowPlaying == null) onOpenPackage(null) else action()
}
internal fun onPlayingAltClick(nowPlaying: NowPlaying?, onOpenPackage: (String?) -> Unit, action: () -> Unit) {
    if (nowPlaying == null) onOpenPackage(null) else action()
}

/**
 * The caller's modifier starts the chain, so a Row weight applies before the glass and padding are
 * added.
 */
@Composable
private fun StatCard(
    icon: ImageVector,
    label: String,
    value: String,
    modifier: Modifier = Modifier,
) {
    val colors = KoreTheme.colors
    val spacing = KoreTheme.dimens

    Column(
        modifier = modifier
            .koreGlass(
                shape = RoundedCornerShape(spacing.radiusLg),
                tintAlpha = 0.22f,
            )
            .padding(spacing.spaceLg),
    ) {
        Icon(
            imageVector = icon,
            contentDescription = null,
            tint = colors.accent,
            modifier = Modifier.size(spacing.iconSize),
        )
        Spacer(modifier = Modifier.size(spacing.spaceSm))
        Text(
            text = value,
            style = KoreTheme.typography.titleLarge,
            color = colors.onSurface,
        )
        Text(
            text = label,
            style = KoreTheme.typography.caption,
            color = colors.onSurfaceMuted,
        )
    }
}

/**
 * One task line with the title, an optional formatted time and a trash icon that calls onRemove.
 */
@Composable
private fun TaskRow(
    task: DashboardTask,
    onRemove: () -> Unit,
) {
    val colors = KoreTheme.colors
    val spacing = KoreTheme.dimens
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = spacing.spaceXs),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = task.title,
                style = KoreTheme.typography.body,
                color = colors.onSurface,
            )
            // Untimed tasks skip this block and show only the title. The formatted string is
            // remembered per millis, so it is rebuilt only when the time changes.
            task.timeMillis?.let { millis ->
                val formatted = remember(millis) {
                    SimpleDateFormat("EEE, h:mm a", Locale.getDefault()).format(Date(millis))
                }
                Text(
                    text = formatted,
                    style = KoreTheme.typography.caption,
                    color = colors.onSurfaceMuted,
                )
            }
        }
        Icon(
            imageVector = TablerIcons.Trash,
            contentDescription = stringResource(R.string.dashboard_remove_task),
            tint = colors.onSurfaceMuted,
            modifier = Modifier
                .size(spacing.iconSize)
                .clip(RoundedCornerShape(spacing.radiusSm))
                .clickable(onClick = onRemove),
        )
    }
}

/** Animated decorative bar "visualizer"; low flat bars when inactive. */
@Composable
private fun Visualizer(active: Boolean, color: Color, modifier: Modifier) {
    // Six bars, each animating between 0.3 and 1 with its own period, reversing at each end. Bar 0
    // takes 700 ms per sweep and bar 5 takes 1,350 ms, so the bars drift out of step.
    val transition = rememberInfiniteTransition(label = "viz")
    val bars = List(6) { i ->
        transition.animateFloat(
            initialValue = 0.3f, targetValue = 1f,
            animationSpec = infiniteRepeatable(
                animation = tween(700 + i * 130, easing = LinearEasing),
                repeatMode = RepeatMode.Reverse
            ),
            label = "p$i"
        )
    }
    Canvas(modifier) {
        // Each bar and each gap is one twelfth of the width, and bars are placed from the right.
        // Example: a width of 240 gives bw 20, so bar 0 spans x 200 to 220 and bar 1 spans 160 to
        // 180.
        val bw = size.width / (bars.size * 2f)
        bars.forEachIndexed { i, h ->
            val hh = if (active) size.height * 0.5f * h.value else size.height * 0.12f
            // Active heights run from 15 to 50 percent of the canvas (0.5 × 0.3 up to 0.5 × 1),
            // and inactive bars are a fixed 12 percent. Bars grow upward from the bottom edge, and
            // alpha 0.10 keeps them faint behind the card content.
            drawRoundRect(
                color = color.copy(alpha = 0.10f),
                topLeft = Offset(size.width - (i + 1) * bw * 2f, size.height - hh),
                size = Size(bw, hh),
                cornerRadius = CornerRadius(bw / 2f)
            )
        }
    }
}

/** Today (or tomorrow, if that time has passed) at hour:minute as epoch millis. */
private fun buildTime(hourStr: String, minuteStr: String): Long? {
    // The hour must parse and lie in 0..23, otherwise there is no time. A blank minute defaults to
    // 0 and larger values are clamped, so "75" becomes 59.
    val hour = hourStr.toIntOrNull()?.takeIf { it in 0..23 } ?: return null
    val minute = (minuteStr.toIntOrNull() ?: 0).coerceIn(0, 59)
    // Calendar.getInstance starts at the current moment in the default zone. Only hour, minute,
    // seconds and millis are replaced, so today's date is kept.
    val cal = Calendar.getInstance().apply {
        set(Calendar.HOUR_OF_DAY, hour); set(Calendar.MINUTE, minute)
        set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }
    // Example: at 14:30, hour "9" gives 09:00 today, which has passed, so a day is added and 09:00
    // tomorrow is returned. Hour "16" stays at 16:00 today. add carries over month and year ends.
    if (cal.timeInMillis < System.currentTimeMillis()) cal.add(Calendar.DAY_OF_MONTH, 1)
    return cal.timeInMillis
}

/** Whole days from today to [date]; negative once it has passed. */
private fun daysUntil(date: java.time.LocalDate): Long =
    java.time.temporal.ChronoUnit.DAYS.between(java.time.LocalDate.now(), date)

/** Days until the target date compared to today ("Today", "3 days ago", …). */
private fun countdownText(targetMillis: Long, today: Date): String {
    // Both instants are truncated to local midnight, so only the calendar day matters. A target at
    // 23:59 today still counts as today.
    val midnight = Calendar.getInstance().apply {
        time = today; set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }.timeInMillis
    val target = Calendar.getInstance().apply {
        timeInMillis = targetMillis; set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }.timeInMillis
    // Rounded so that days shortened or lengthened by a DST change still count as whole days
    val diff = Math.round((target - midnight) / 86_400_000.0).toInt()
    // Examples: diff 0 gives Today, 1 gives Tomorrow, 5 gives in 5 days, −1 gives Yesterday, and
    // −4 gives 4 days ago.
    return when {
        diff == 0 -> "Today"
        diff == 1 -> "Tomorrow"
        diff > 1 -> "in $diff days"
        diff == -1 -> "Yesterday"
        else -> "${-diff} days ago"
    }
}

/**
 * The hours part is omitted under 60 minutes: 45 gives "45m", 60 gives "1h 0m" and 135 gives "2h
 * 15m".
 */
private fun formatDuration(minutes: Long): String {
    val h = minutes / 60; val m = minutes % 60
    return (if (h > 0) "${h}h " else "") + "${m}m"
}

/** Greeting text derived from today's time of day. */
private fun greeting(today: Date): String {
    val cal = Calendar.getInstance().apply { time = today }
    // Hours 5–11 are morning, 12–16 afternoon and 17–20 evening. Hours 21 through 4 fall to night,
    // so 04:59 still reads Good night.
    val h = cal.get(Calendar.HOUR_OF_DAY)
    return when (h) {
        in 5..11 -> "Good morning ☀️"
        in 12..16 -> "Good afternoon 🌤️"
        in 17..20 -> "Good evening 🌆"
        else -> "Good night 🌙"
    }
}

/** Current battery percentage, or null if it can't be read. */
private fun readBattery(context: Context): Int? = runCatching {
    // A missing service, or one that is not a BatteryManager, gives null through the safe cast.
    // Any reading outside 0..100 is discarded, and runCatching turns an exception into null as
    // well.
    val bm = context.getSystemService(Context.BATTERY_SERVICE) as? BatteryManager
    bm?.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)?.takeIf { it in 0..100 }
}.getOrNull()

/** Today's total screen time in minutes, or null without usage access / no data. */
private fun readScreenTimeMinutes(context: Context): Long? = runCatching {
    // Without usage access the block returns null early. With access, a zero or negative total
    // also gives null, so the card shows not-available instead of 0m.
    if (!AppUsage.hasAccess(context)) return@runCatching null
    val ms = AppUsage.todayTotalMillis(context)
    // Integer division rounds down: 119,999 ms is 1 minute, and any positive total under 60,000 ms
    // becomes 0 and shows as 0m.
    if (ms <= 0) null else ms / 60000L
}.getOrNull()

/**
 * A single-line text field inside a rounded surfaceVariant box. BasicTextField has no built-in
 * placeholder, so the hint is a Text drawn in the same Box.
 */
@Composable
private fun DialogField(
    value: String,
    onValueChange: (String) -> Unit,
    hint: String,
    imeAction: ImeAction,
) {
    val colors = KoreTheme.colors
    val dimens = KoreTheme.dimens
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(dimens.radiusMd))
            .background(colors.surfaceVariant)
            .padding(horizontal = dimens.spaceMd, vertical = dimens.spaceMd),
        contentAlignment = Alignment.CenterStart,
    ) {
        // Text colour and cursor brush are set explicitly, because BasicTextField applies no theme
        // colours of its own.
        BasicTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = Modifier.fillMaxWidth(),
            textStyle = KoreTheme.typography.body.copy(color = colors.onSurface),
            keyboardOptions = KeyboardOptions(imeAction = imeAction),
            singleLine = true,
            cursorBrush = SolidColor(colors.accent),
        )
        // Placeholder drawn over the field while it is empty.
        if (value.isEmpty()) {
            Text(
                text = hint,
                color = colors.onSurfaceMuted,
                style = KoreTheme.typography.body,
            )
        }
    }
}

/**
 * Polls the provider and the notification access, then draws either the locked prompt or the track
 * title, artist, art and transport buttons on top of the visualizer.
 */
@Composable
private fun NowPlayingCard(
    provider: () -> NowPlaying?,
    onToggle: () -> Unit,
    onNext: () -> Unit,
    onOpen: (String) -> Unit,
) {
    val c = KoreTheme.colors
    val d = KoreTheme.dimens
    val context = LocalContext.current

    // Re-read the now-playing state and the notification access every 2.5 seconds.
    var np by remember { mutableStateOf(provider()) }
    // Both values are seeded synchronously, so the first frame is correct before the first poll
    // finishes.
    var accessGranted by remember { mutableStateOf(NotificationBadges.isAccessGranted(context)) }
    val poll = remember { mutableStateOf(0) }
    // Each run increments poll after 2,500 ms. The new key cancels and restarts the effect, which
    // re-reads both values, so this acts as a loop that ends when the card leaves composition.
    LaunchedEffect(poll.value) {
        np = provider()
        accessGranted = NotificationBadges.isAccessGranted(context)
        delay(2_500)
        poll.value++
    }

    val shape = RoundedCornerShape(d.radiusLg)
    // Without access, the title and subtitle become the locked and grant prompts. With access but
    // nothing playing, they fall back to the not-playing and open-music strings.
    val title = if (!accessGranted) stringResource(R.string.dash_now_playing_locked)
    else np?.title ?: stringResource(R.string.nw_music_not_playing)
    val artist = if (!accessGranted) stringResource(R.string.dash_now_playing_grant)
    else np?.artist?.takeIf { it.isNotBlank() } ?: stringResource(R.string.nw_music_open)

    // The bottom padding stands in for the spacer the other cards get from DashboardContent.
    // Padding comes before clip, so the tap area and the glass follow the rounded shape but not
    // the padding.
    val glassModifier = Modifier
        .fillMaxWidth()
        .padding(bottom = d.spaceMd)
        .clip(shape)
        .koreGlass(shape, tintAlpha = 0.22f)

    Box(
        modifier = glassModifier.clickable {
            // Tapping without access opens the listener settings. With access it opens the playing
            // app's package, or "" when nothing is playing, leaving the caller to handle an empty
            // package.
            if (!accessGranted) {
                runCatching {
                    context.startActivity(
                        Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    )
                }
            } else {
                onOpen(np?.packageName.orEmpty())
            }
        },
        contentAlignment = Alignment.TopStart,
    ) {
        // Visualizer sits behind the content.
        Visualizer(
            active = np?.isPlaying == true,
            color = c.accent,
            modifier = Modifier.matchParentSize(),
        )

        Row(
            modifier = Modifier.padding(d.spaceLg),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Album art tile, or a music glyph when there is no art.
            Box(
                modifier = Modifier
                    .size(56.dp)
                    .clip(RoundedCornerShape(d.radiusMd))
                    .background(c.accent.copy(alpha = 0.18f)),
                contentAlignment = Alignment.Center,
            ) {
                // art is copied into a local so the null check can smart-cast. np is a delegated
                // var and cannot be smart-cast itself.
                val art = np?.art
                if (art != null) {
                    Image(
                        bitmap = art.asImageBitmap(), contentDescription = null,
                        modifier = Modifier.matchParentSize().clip(RoundedCornerShape(d.radiusMd)),
                        contentScale = ContentScale.Crop,
                    )
                } else {
                    Icon(TablerIcons.Music, null,
                        modifier = Modifier.size(28.dp),
                        tint = c.accent)
                }
            }
            Column(Modifier.weight(1f).padding(start = d.spaceMd)) {
                Text(stringResource(R.string.dash_now_playing),
                    color = c.onSurfaceMuted, style = KoreTheme.typography.caption)
                Text(title, color = c.onSurface, style = KoreTheme.typography.title, maxLines = 1)
                // The artist line turns accent-coloured when access is missing, which highlights
                // the grant prompt.
                Text(artist, color = if (accessGranted) c.onSurfaceMuted else c.accent,
                    style = KoreTheme.typography.caption, maxLines = 1)
            }

            // Play/pause + next transport controls.
            DashIconButton(
                when {
                    // Shows pause while playing, play when a paused session exists, and the music
                    // glyph when there is none. In that last case the button calls onOpen("")
                    // instead of toggling.
                    np?.isPlaying == true -> TablerIcons.PlayerPause
                    np != null -> TablerIcons.PlayerPlay
                    else -> TablerIcons.Music
                },
                { if (np != null) onToggle() else onOpen("") },
            )
            Spacer(androidx.compose.ui.Modifier.size(d.spaceXs))
            // Next also falls back to onOpen("") when np is null.
            DashIconButton(
                TablerIcons.PlayerTrackNext,
                { if (np != null) onNext() else onOpen("") },
            )
        }
    }
}
