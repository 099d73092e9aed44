/*
 * Builds the agenda home screen as a single scrolling-free column: an optional clock, a search
 * pill, a card that is either a now-playing card or a calendar/tasks card, the notification
 * summary, and a sorted app list whose top and bottom edges are faded. AgendaHome composes every
 * other function here and owns only the card-menu flag; which card is shown comes from the
 * caller's musicCard flag and is flipped through onMusicCard. The clock re-reads the time on each
 * minute boundary, while the music card re-queries MediaNowPlaying about once a second and at once
 * after each button press. Each app row records its icon's window-space centre so long-press menus
 * can anchor there.
 */
package com.elmedor.korelauncher.ui.home

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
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
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.data.AppInfo
import com.elmedor.korelauncher.data.CalendarEvent
import com.elmedor.korelauncher.data.DashboardTask
import com.elmedor.korelauncher.data.settings.ClockAlignment
import com.elmedor.korelauncher.data.settings.ClockSize
import com.elmedor.korelauncher.data.settings.ClockStyle
import com.elmedor.korelauncher.notif.MediaNowPlaying
import com.elmedor.korelauncher.notif.NowPlaying
import com.elmedor.korelauncher.ui.components.LocalClockColorOverride
import com.elmedor.korelauncher.ui.components.LocalOnWallpaperLight
import com.elmedor.korelauncher.ui.components.clockIs24Hour
import com.elmedor.korelauncher.ui.components.koreGlass
import com.elmedor.korelauncher.ui.components.KoreAppIconImage
import com.elmedor.korelauncher.ui.drawer.AppCategories
import com.elmedor.korelauncher.ui.theme.KoreTheme
import com.elmedor.korelauncher.ui.theme.clockFontFamilyFor
import compose.icons.TablerIcons
import compose.icons.tablericons.CalendarEvent
import compose.icons.tablericons.Music
import compose.icons.tablericons.Pencil
import compose.icons.tablericons.PlayerPause
import compose.icons.tablericons.PlayerPlay
import compose.icons.tablericons.PlayerTrackNext
import compose.icons.tablericons.Search
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.delay

/**
 * Draws the time and date in the alignment, size preset, user scale and font style passed in;
 * long-pressing anywhere across its full width calls onLongPress.
 */
@Composable
private fun AgendaClock(
    size: ClockSize,
    scale: Float,
    style: ClockStyle,
    alignment: ClockAlignment,
    onLongPress: () -> Unit,
) {
    // Holding the Date in state means each tick recomposes only what reads it.
    var now by remember { mutableStateOf(Date()) }
    // Keyed on Unit, the loop starts once when the clock enters composition and is cancelled when
    // it leaves, for example when the caller hides the clock.
    LaunchedEffect(Unit) {
        while (true) {
            now = Date()
            // Sleeps only until the next whole minute rather than a flat 60 s, so the display
            // flips on the boundary; with currentTimeMillis % 60000 = 12345 the delay is 47655 ms.
            delay(60_000L - System.currentTimeMillis() % 60_000L)
        }
    }
    val is24h = clockIs24Hour()
    // Keyed on is24h so the formatter is rebuilt when the 24-hour setting changes; the 12-hour
    // pattern has no AM/PM marker, so 15:05 shows as 3:05.
    val hmFmt = remember(is24h) { SimpleDateFormat(if (is24h) "HH:mm" else "h:mm", Locale.getDefault()) }
    // Gives a weekday, short month and day, such as Monday, Jan 5 in an English locale.
    val dateFmt = remember { SimpleDateFormat("EEEE, MMM d", Locale.getDefault()) }
    val colors = KoreTheme.colors
    val type = KoreTheme.typography

    // Clock follows the wallpaper brightness — dark ink on a light wallpaper,
    // white on a dark one — unless a clock colour override is set. The date
    // uses the same ink faded down.
    val onWallpaperLight = LocalOnWallpaperLight.current
    // A non-null override wins over any wallpaper-based choice.
    val colorOverride = LocalClockColorOverride.current
    // onWallpaperLight is compared with == true and == false, so a null value (brightness unknown)
    // falls through to the theme's onBackground.
    val clockColor: Color = when {
        colorOverride != null -> colorOverride
        onWallpaperLight == true -> Color(0xFF11151C)
        onWallpaperLight == false -> Color.White
        else -> colors.onBackground
    }
    // The date keeps the clock's hue at 72% opacity, so an override colour applies to it as well.
    val dateColor: Color = clockColor.copy(alpha = 0.72f)

    // Column alignment places each Text box; the matching textAlign below aligns lines inside a
    // box, and both are needed for a consistent edge.
    val hAlign = when (alignment) {
        ClockAlignment.START -> Alignment.Start
        ClockAlignment.CENTER -> Alignment.CenterHorizontally
        ClockAlignment.END -> Alignment.End
    }
    val textAlign = when (alignment) {
        ClockAlignment.START -> TextAlign.Start
        ClockAlignment.CENTER -> TextAlign.Center
        ClockAlignment.END -> TextAlign.End
    }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .pointerInput(Unit) { detectTapGestures(onLongPress = { onLongPress() }) },
        horizontalAlignment = hAlign,
    ) {
        // Size is the preset; the user scale multiplies it.
        val combined = size.fontScale * scale
        // The theme clock size is enlarged by 1.25 and then by preset times user scale; with a
        // 64sp clock style, fontScale 1.0 and scale 1.2 that gives 64 × 1.25 × 1.2 = 96sp.
        Text(
            text = hmFmt.format(now),
            style = type.clock.copy(
                fontSize = type.clock.fontSize * 1.25f * combined,
                fontFamily = clockFontFamilyFor(style),
            ),
            color = clockColor,
            textAlign = textAlign,
        )
        // The date keeps the plain clockDate style, so neither the preset nor the user scale
        // changes its size.
        Text(
            dateFmt.format(now),
            style = type.clockDate,
            color = dateColor,
            textAlign = textAlign,
        )
    }
}

/**
 * The now-playing card: album art or a note glyph when there is none, the track +
 * artist, and play/pause and next buttons via [MediaNowPlaying]. Refreshes once a
 * second so the play/pause glyph tracks the player. Tapping the card opens the
 * music app; long-pressing it calls [onLongPress].
 */
@Composable
private fun AgendaMusicCard(
    onLongPress: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val colors = KoreTheme.colors
    val dimens = KoreTheme.dimens
    val ctx = LocalContext.current

    // Null until the first query returns, and again whenever MediaNowPlaying reports nothing.
    var now by remember { mutableStateOf<NowPlaying?>(null) }
    var refresh by remember { mutableStateOf(0) }
    // Keyed on refresh: each run queries, waits one second, then bumps refresh, which restarts the
    // effect and makes a polling loop; a button press that bumps refresh cancels the pending wait
    // and queries at once.
    LaunchedEffect(refresh) {
        now = MediaNowPlaying.current(ctx)
        delay(1_000)
        refresh++
    }

    val shape = RoundedCornerShape(dimens.radiusLg)
    // The package is read here so it can key the gesture detector below.
    val pkg = now?.packageName
    Row(
        modifier = modifier
            .clip(shape)
            .koreGlass(shape = shape, tintAlpha = 0.22f)
            .pointerInput(pkg) {
                detectTapGestures(
                    onTap = { MediaNowPlaying.openMusicApp(ctx, pkg) },
                    onLongPress = { onLongPress() },
                )
            }
            .padding(dimens.spaceLg),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A fixed 52dp rounded tile, so the card height stays the same whether art or the fallback
        // glyph is drawn.
        Box(
            modifier = Modifier
                .size(52.dp)
                .clip(RoundedCornerShape(dimens.radiusMd))
                .background(colors.surfaceVariant),
            contentAlignment = Alignment.Center,
        ) {
            val art = now?.art
            if (art != null) {
                Image(
                    bitmap = art.asImageBitmap(),
                    contentDescription = null,
                    modifier = Modifier.matchParentSize(),
                    contentScale = ContentScale.Crop,
                )
            } else {
                // Shown when nothing is playing or the player supplied no art.
                Icon(TablerIcons.Music, null, Modifier.size(dimens.iconSize), tint = colors.accent)
            }
        }
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(horizontal = dimens.spaceMd),
        ) {
            // The fallback title is what marks the idle state; no separate empty layout exists.
            Text(
                text = now?.title ?: stringResource(R.string.setup_music_none),
                color = colors.onSurface,
                style = KoreTheme.typography.title,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // The artist line is left out entirely when null, so the title centres vertically on
            // its own.
            now?.artist?.let {
                Text(
                    it,
                    color = colors.onSurfaceMuted,
                    style = KoreTheme.typography.caption,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
        // == true treats both a null NowPlaying and a null isPlaying as paused, so the play glyph
        // is shown.
        val isPlaying = now?.isPlaying == true
        AgendaMusicGlyph(if (isPlaying) TablerIcons.PlayerPause else TablerIcons.PlayerPlay) {
            // Bumping refresh after the toggle re-queries right away, so the glyph changes without
            // waiting up to a second.
            MediaNowPlaying.togglePlayPause(ctx); refresh++
        }
        Spacer(Modifier.size(dimens.spaceXs))
        AgendaMusicGlyph(TablerIcons.PlayerTrackNext) {
            MediaNowPlaying.skipNext(ctx); refresh++
        }
    }
}

/**
 * A 40dp circular button with a 20dp icon; it passes no content description, so screen readers get
 * no label for it.
 */
@Composable
private fun AgendaMusicGlyph(icon: ImageVector, onClick: () -> Unit) {
    val colors = KoreTheme.colors
    Box(
        modifier = Modifier
            .size(40.dp)
            .clip(CircleShape)
            .background(colors.surfaceVariant)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Icon(icon, null, Modifier.size(20.dp), tint = colors.onSurface)
    }
}

/**
 * The agenda home: an optional clock, a search bar that opens search, a card that
 * shows either now-playing or the calendar / tasks (long-press to swap), the
 * notification summary, and an alphabetical list of every app.
 */
@Composable
fun AgendaHome(
    apps: List<AppInfo>,
    tasks: List<DashboardTask>,
    events: List<CalendarEvent>,
    calendarGranted: Boolean,
    onRequestCalendar: () -> Unit,
    clockHidden: Boolean,
    clockSize: ClockSize,
    clockScale: Float,
    clockStyle: ClockStyle,
    clockAlignment: ClockAlignment,
    musicCard: Boolean,
    onMusicCard: (Boolean) -> Unit,
    onAppClick: (AppInfo) -> Unit,
    onAppLongClick: (AppInfo, Offset) -> Unit,
    onOpenSearch: () -> Unit,
    onEditList: () -> Unit,
    onClockLongPress: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val colors = KoreTheme.colors
    val dimens = KoreTheme.dimens
    val listState = rememberLazyListState()
    // Sorted alphabetically, case-insensitive.
    val sortedApps = remember(apps) {
        // Both labels are lowercased with Locale.ROOT so ordering does not shift with the device
        // locale; Apple, banana, cherry come out in that order regardless of case, and sortedWith
        // is stable, so equal labels keep input order.
        apps.sortedWith { a, b -> a.label.lowercase(Locale.ROOT).compareTo(b.label.lowercase(Locale.ROOT)) }
    }

    // The app list sits last so it gets the height left below the top block; the fillMaxSize here
    // bounds that height.
    Column(
        modifier = modifier
            .fillMaxSize()
            .padding(horizontal = dimens.spaceXl),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // ── Top block: clock + search + card ────────────────────────────────
        Spacer(Modifier.size(dimens.spaceLg))
        // When hidden, the clock is not composed at all, so its ticking effect does not run; the
        // spacers around it still apply.
        if (!clockHidden) AgendaClock(clockSize, clockScale, clockStyle, clockAlignment, onClockLongPress)
        Spacer(Modifier.size(dimens.spaceLg))
        // The pill is a button, not a text field: the whole row only calls onOpenSearch.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(CircleShape)
                .koreGlass(shape = CircleShape, tintAlpha = 0.2f)
                .clickable(onClick = onOpenSearch)
                .padding(horizontal = dimens.spaceLg, vertical = dimens.spaceMd),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(TablerIcons.Search, null, Modifier.size(dimens.iconSize), tint = colors.onSurfaceMuted)
            Text(
                stringResource(R.string.drawer_search_hint),
                color = colors.onSurfaceMuted,
                style = KoreTheme.typography.body,
                modifier = Modifier.padding(start = dimens.spaceMd),
            )
        }
        Spacer(Modifier.size(dimens.spaceMd))
        // Local to this screen; only the long-press handlers set it and only the dropdown clears
        // it.
        var cardMenu by remember { mutableStateOf(false) }
        // The card and the dropdown share this Box, so the menu opens anchored to the card.
        Box {
            // The caller owns this flag; this screen only requests a change through onMusicCard.
            if (musicCard) {
                AgendaMusicCard(
                    onLongPress = { cardMenu = true },
                    modifier = Modifier.fillMaxWidth(),
                )
            } else {
                // Music card off: the calendar / tasks card, with a grant button
                // while the calendar permission is missing.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .koreGlass(shape = RoundedCornerShape(dimens.radiusLg), tintAlpha = 0.22f)
                        .pointerInput(Unit) { detectTapGestures(onLongPress = { cardMenu = true }) }
                        .padding(dimens.spaceLg),
                ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(TablerIcons.CalendarEvent, null, Modifier.size(dimens.iconSize), tint = colors.accent)
                Text(
                    stringResource(R.string.agenda_title),
                    color = colors.onSurface,
                    style = KoreTheme.typography.title,
                    modifier = Modifier.weight(1f).padding(start = dimens.spaceMd),
                )
                // The grant chip appears only while permission is missing, and tapping it calls
                // onRequestCalendar.
                if (!calendarGranted) {
                    Box(
                        modifier = Modifier
                            .clip(RoundedCornerShape(dimens.radiusSm))
                            .background(colors.accent)
                            .clickable(onClick = onRequestCalendar)
                            .padding(horizontal = dimens.spaceMd, vertical = dimens.spaceXs),
                    ) {
                        Text(stringResource(R.string.agenda_grant), color = Color.White, style = KoreTheme.typography.label)
                    }
                }
            }
            Spacer(Modifier.size(dimens.spaceSm))
            // Uses a 12-hour pattern with a marker, for example 3:05 PM, independent of the
            // clock's 24-hour setting.
            val timeFmt = remember { SimpleDateFormat("h:mm a", Locale.getDefault()) }
            when {
                // Branch order sets priority: missing permission first, then events, then tasks,
                // then the empty text, so tasks appear only when there are no events.
                !calendarGranted ->
                    Text(
                        stringResource(R.string.agenda_grant_hint),
                        color = colors.onSurfaceMuted, style = KoreTheme.typography.caption,
                    )
                // At most four events are shown; each formatted time is remembered against its
                // begin timestamp.
                events.isNotEmpty() -> events.take(4).forEach { ev ->
                    AgendaLine(title = ev.title, time = remember(ev.begin) { timeFmt.format(Date(ev.begin)) })
                }
                // Tasks without a time pass null, and AgendaLine then leaves the time out.
                tasks.isNotEmpty() -> tasks.take(4).forEach { t ->
                    AgendaLine(title = t.title, time = t.timeMillis?.let { timeFmt.format(Date(it)) })
                }
                else ->
                    Text(
                        stringResource(R.string.agenda_empty),
                        color = colors.onSurfaceMuted, style = KoreTheme.typography.caption,
                    )
            }
                }
            }
            // Long-press the card to swap between the music and the calendar card.
            DropdownMenu(expanded = cardMenu, onDismissRequest = { cardMenu = false }) {
                // The item names the other card, and clicking it flips the caller's flag and
                // closes the menu in one step.
                DropdownMenuItem(
                    text = { Text(stringResource(if (musicCard) R.string.agenda_card_calendar else R.string.agenda_card_music)) },
                    onClick = { onMusicCard(!musicCard); cardMenu = false },
                )
            }
        }

        Spacer(Modifier.size(dimens.spaceMd))

        // ── Notification summary card ───────────────────────────────────────
        NotificationSummaryCard()

        Spacer(Modifier.size(dimens.spaceMd))

        // ── Apps header (edit pencil) + alphabetical list ───────────────────
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = dimens.spaceXs),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Weight 1f lets the label take the free width, pushing the edit button to the end.
            Text(
                text = stringResource(R.string.agenda_apps),
                color = colors.onSurfaceMuted,
                style = KoreTheme.typography.label,
                modifier = Modifier.weight(1f),
            )
            // A 32dp circular tap target that calls onEditList.
            Box(
                modifier = Modifier
                    .size(32.dp)
                    .clip(CircleShape)
                    .clickable(onClick = onEditList),
                contentAlignment = Alignment.Center,
            ) {
                Icon(TablerIcons.Pencil, stringResource(R.string.minimal_edit), Modifier.size(18.dp), tint = colors.onSurfaceMuted)
            }
        }
        // The list's top and bottom edges fade out instead of clipping hard.
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .agendaFadingEdges(),
            state = listState,
        ) {
            // Keying rows by app key keeps each row's remembered state, such as its icon centre,
            // with the same app when the sorted order changes.
            items(sortedApps, key = { it.key }) { app ->
                AgendaAppRow(
                    info = app,
                    onClick = { onAppClick(app) },
                    onLongClick = { pos -> onAppLongClick(app, pos) },
                )
            }
        }
    }
}

/**
 * One row of the agenda list: the icon, a short soft leading divider, then the
 * label (medium weight) with the category underneath (muted). Tap to launch,
 * long-press for the options, anchored at the icon's centre.
 */
@Composable
internal fun AgendaAppRow(
    info: AppInfo,
    onClick: () -> Unit,
    onLongClick: (Offset) -> Unit,
) {
    val colors = KoreTheme.colors
    val dimens = KoreTheme.dimens
    val iconSize = 34.dp
    // Offset.Zero until the icon has been laid out once; a long press before then would report the
    // origin.
    var iconCenter by remember { mutableStateOf(Offset.Zero) }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(dimens.radiusSm))
            .pointerInput(info.key) {
                detectTapGestures(
                    onTap = { onClick() },
                    onLongPress = { onLongClick(iconCenter) },
                )
            }
            .padding(horizontal = dimens.spaceXs, vertical = dimens.spaceXs),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon's window-space centre is where the long-press menu anchors.
        KoreAppIconImage(
            info,
            Modifier
                .size(iconSize)
                .onGloballyPositioned { iconCenter = it.boundsInWindow().center },
        )
        // Short, soft leading divider.
        Box(
            modifier = Modifier
                .padding(horizontal = dimens.spaceMd, vertical = 0.dp)
                .width(1.dp)
                .height(iconSize * 0.7f)
                .background(colors.onSurfaceMuted.copy(alpha = 0.3f)),
        )
        // Weight 1f bounds the text column so long labels ellipsize instead of pushing the row
        // wider.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                info.label,
                color = colors.onBackground,
                style = KoreTheme.typography.body.copy(fontWeight = FontWeight.Medium),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // The raw category is first mapped to a bucket, and the bucket then supplies the
            // string resource shown.
            Text(
                stringResource(AppCategories.titleRes(AppCategories.bucket(info.category))),
                color = colors.onSurfaceMuted,
                style = KoreTheme.typography.caption,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

/**
 * One agenda entry: a 6dp accent dot, the title ellipsized to one line, and an optional time at
 * the end.
 */
@Composable
private fun AgendaLine(title: String, time: String?) {
    val colors = KoreTheme.colors
    val dimens = KoreTheme.dimens
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 3.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(Modifier.size(6.dp).clip(CircleShape).background(colors.accent))
        Text(
            title,
            color = colors.onSurface,
            style = KoreTheme.typography.body,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.weight(1f).padding(start = dimens.spaceMd),
        )
        // A null time drops the time text, and the title's weight takes the freed width.
        if (time != null) {
            Text(time, color = colors.accent, style = KoreTheme.typography.caption)
        }
    }
}

/**
 * Fades the top and bottom edges into transparency instead of clipping them
 * hard — a short vertical gradient mask applied with DstIn on an offscreen layer.
 */
private fun Modifier.agendaFadingEdges(edge: Dp = 32.dp): Modifier =
    this
        .graphicsLayer { compositingStrategy = CompositingStrategy.Offscreen }
        .drawWithContent {
            // Content is drawn first so the two masks below act on pixels already in the layer.
            drawContent()
            // Converts the edge height to pixels with the current density, so 32dp at density 3
            // gives 96px.
            val edgePx = edge.toPx()
            // DstIn keeps the content scaled by the brush alpha: fully hidden at y = 0 and fully
            // visible from edgePx down. The gradient is clamped, so below edgePx it stays opaque
            // and the rest of the list is unchanged.
            drawRect(
                brush = Brush.verticalGradient(listOf(Color.Transparent, Color.Black), 0f, edgePx),
                blendMode = BlendMode.DstIn,
            )
            // Mirrors the top mask from size.height − edgePx to the bottom; above its start the
            // clamped gradient is opaque, so the middle stays untouched.
            drawRect(
                brush = Brush.verticalGradient(listOf(Color.Black, Color.Transparent), size.height - edgePx, size.height),
                blendMode = BlendMode.DstIn,
            )
        }
