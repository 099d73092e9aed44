/*
 * Builds the scrollable home screen in one of three visual styles, each assembled from the same
 * card modules. ReferenceCardsHome is the only public entry point. It holds a one-second loop that
 * refreshes the current time and the now-playing snapshot, trims the app list to eight, takes the
 * first event, and passes all of it to the layout chosen by the style. Each layout creates its own
 * ReferencePalette and passes it down, and moduleModifier uses that palette's opaqueBackground
 * flag to choose between a glass card and a solid bordered card. Callbacks for taps, music
 * controls, search and the drawer go down to the leaf composables without being changed.
 */
package com.elmedor.korelauncher.ui.home

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.elmedor.korelauncher.data.AppInfo
import com.elmedor.korelauncher.ui.components.clockTimePattern
import com.elmedor.korelauncher.ui.components.koreGlass
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.ui.graphics.Color
import com.elmedor.korelauncher.data.CalendarEvent
import com.elmedor.korelauncher.notif.NowPlaying
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import com.elmedor.korelauncher.R
import compose.icons.TablerIcons
import compose.icons.tablericons.CalendarEvent as CalendarEventIcon
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.foundation.Image
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import compose.icons.tablericons.Music
import compose.icons.tablericons.PlayerPause
import compose.icons.tablericons.PlayerPlay
import compose.icons.tablericons.PlayerTrackNext
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberUpdatedState
import kotlinx.coroutines.delay
import compose.icons.tablericons.Apps
import compose.icons.tablericons.Cloud
import compose.icons.tablericons.Search

/**
 * Lays out at most eight apps as two fixed rows of four inside one card. For example, 6 apps give
 * a first row of 4 tiles and a second row of 2 tiles plus 2 empty slots. With no apps, both rows
 * still appear and hold only spacers.
 */
@Composable
private fun AppStrip(
    apps: List<AppInfo>,
    palette: ReferencePalette,
    monochrome: Boolean,
    onAppClick: (AppInfo) -> Unit,
    onAppLongClick: (AppInfo, Offset) -> Unit,
) {
    Column(
        modifier = moduleModifier(Modifier.fillMaxWidth(), palette, false)
            .padding(horizontal = 12.dp, vertical = 13.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Monospace text goes with the monochrome style, here and in the tiles below, so the
        // typography matches MonochromeHeader.
        val family = if (monochrome) FontFamily.Monospace else FontFamily.Default
        // The header is fixed text in both variants and does not change with the number of apps.
        Text(
            text = if (monochrome) "FAVORITES / 01\u201408" else "QUICK APPS",
            color = palette.muted,
            fontSize = 10.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = family,
            letterSpacing = 1.1.sp,
        )
        Spacer(Modifier.height(12.dp))
        // Two rows of up to four apps; empty slots keep the grid aligned.
        listOf(apps.take(4), apps.drop(4).take(4)).forEachIndexed { rowIndex, row ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.Top,
            ) {
                // Always runs four slots, whether the row has zero, some or four apps, so
                // SpaceEvenly spaces each row the same way.
                for (slot in 0 until 4) {
                    val app = row.getOrNull(slot)
                    if (app == null) {
                        // The 64dp width equals the width ReferenceAppTile gives itself, so an
                        // empty slot takes the same horizontal space as a tile.
                        Spacer(Modifier.width(64.dp).height(58.dp))
                    } else {
                        ReferenceAppTile(app, palette, monochrome, onAppClick, onAppLongClick)
                    }
                }
            }
            // The 10dp gap appears only when the second row holds at least one real app. With four
            // or fewer apps, the rows sit directly on top of each other.
            if (rowIndex == 0 && apps.size > 4) Spacer(Modifier.height(10.dp))
        }
    }
}

/**
 * Large glass clock card with an accent date line above the time and a fixed caption below it. It
 * is used only by the dark layout, and the dark flag only changes the size of the time text.
 */
@Composable
private fun ClockHero(
    now: Date,
    palette: ReferencePalette,
    dark: Boolean,
) {
    val timePattern = clockTimePattern()
    // Keyed on the pattern, so the formatter is rebuilt only when clockTimePattern returns a
    // different string. It is not rebuilt on every one-second tick.
    val timeFormatter = remember(timePattern) {
        SimpleDateFormat(timePattern, Locale.getDefault())
    }
    val time = timeFormatter.format(now)
    // Unkeyed, so one formatter is reused for as long as this composable stays in composition.
    val dateFormatter = remember {
        SimpleDateFormat("EEEE, d MMMM", Locale.getDefault())
    }
    val dateText = dateFormatter.format(now)
    val shape = RoundedCornerShape(32.dp)
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .koreGlass(shape, tintAlpha = 0.22f)
            .border(1.dp, palette.outline, shape)
            .padding(horizontal = 22.dp, vertical = 20.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The date is uppercased with the same default locale used to format it, so weekday and
        // month names follow that locale's casing rules.
        Text(
            text = dateText.uppercase(Locale.getDefault()),
            color = palette.accent,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold,
            letterSpacing = 1.8.sp,
        )
        // Dark callers get 68sp, others 62sp. The 72sp line height is kept the same in both cases.
        Text(
            text = time,
            color = palette.text,
            fontSize = if (dark) 68.sp else 62.sp,
            fontWeight = FontWeight.Light,
            lineHeight = 72.sp,
        )
        Text(
            text = "YOUR DAY, AT A GLANCE",
            color = palette.muted,
            fontSize = 11.sp,
            fontWeight = FontWeight.Medium,
            letterSpacing = 1.2.sp,
        )
    }
}

/**
 * Square clock card used by the light layout. It shows the 24-hour time stacked on two lines above
 * a short day label.
 */
@Composable
private fun CompactClockModule(now: Date, palette: ReferencePalette, modifier: Modifier) {
    // The newline inside the pattern is not a pattern letter, so SimpleDateFormat copies it as is.
    // For example, 9:41 becomes "09", a line break, then "41".
    val time = remember { SimpleDateFormat("HH\nmm", Locale.getDefault()) }.format(now)
    val day = remember { SimpleDateFormat("EEE d MMM", Locale.getDefault()) }.format(now)
    Column(
        modifier = moduleModifier(modifier, palette, false).padding(18.dp),
        verticalArrangement = Arrangement.SpaceBetween,
    ) {
        // The line height (40sp) is smaller than the font size (46sp), which pulls the hour and
        // minute lines close together.
        Text(
            text = time,
            color = palette.text,
            fontSize = 46.sp,
            fontWeight = FontWeight.Bold,
            lineHeight = 40.sp,
        )
        Text(
            text = day.uppercase(Locale.getDefault()),
            color = palette.muted,
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold,
            letterSpacing = 1.sp,
        )
    }
}

/**
 * Dark style: a large ClockHero at the top, then weather and event side by side, the media card,
 * the app strip and the two navigation buttons, all in one vertically scrolling column.
 */
@Composable
private fun DarkKlwpHome(
    now: Date,
    apps: List<AppInfo>,
    weatherTempC: Int?,
    weatherDesc: String?,
    event: CalendarEvent?,
    playing: NowPlaying?,
    onToggleMusic: () -> Unit,
    onNextTrack: () -> Unit,
    onOpenMusic: (String) -> Unit,
    onAppClick: (AppInfo) -> Unit,
    onAppLongClick: (AppInfo, Offset) -> Unit,
    onOpenDrawer: () -> Unit,
    onOpenSearch: () -> Unit,
    modifier: Modifier,
) {
    // The palette arguments are positional, so they must follow the constructor's parameter order.
    // The last argument is a Boolean flag.
    val palette = ReferencePalette(
        Color(0x00000000),
        Color(0xE612151D),
        Color(0xD9242935),
        Color(0xFFF7F8FC),
        Color(0xFFB5BBC9),
        Color(0xFF9DAEFF),
        Color(0x1FFFFFFF),
        false,
    )
    // The padding comes after verticalScroll, so it belongs to the scrolled content and moves with
    // it rather than staying fixed at the edges.
    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 20.dp, vertical = 14.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        ClockHero(now, palette, true)
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // The weights split the space left after the 12dp gap in the ratio 42:58. On a
            // 360dp-wide screen with 20dp padding on each side, 308dp remain, so weather gets
            // about 129dp and the event card about 179dp, both at a fixed 126dp height.
            WeatherModule(weatherTempC, weatherDesc, palette, Modifier.weight(0.42f).height(126.dp))
            EventModule(event, palette, Modifier.weight(0.58f).height(126.dp))
        }
        // heightIn sets only a minimum height, so the media card can grow if its content needs
        // more room.
        MediaModule(playing, palette, false, onToggleMusic, onNextTrack, onOpenMusic, Modifier.fillMaxWidth().heightIn(min = 118.dp))
        AppStrip(apps, palette, false, onAppClick, onAppLongClick)
        ReferenceNavigation(palette, false, onOpenSearch, onOpenDrawer)
    }
}

// Shows the next calendar event: a label row, the event title and its start time.
@Composable
private fun EventModule(event: CalendarEvent?, palette: ReferencePalette, modifier: Modifier) {
    // Formats only the start time as 24-hour hours and minutes. The pattern has no date part, so
    // an event on a later day shows just its clock time.
    val fmt = remember { SimpleDateFormat("HH:mm", Locale.getDefault()) }
    // Three cases: with no event, time is null and the line below falls back to the "today"
    // string; an all-day event shows "ALL DAY"; otherwise begin is read as epoch milliseconds and
    // formatted, so a start at 14:05 shows "14:05".
    val time = if (event == null) null else if (event.allDay) "ALL DAY" else fmt.format(Date(event.begin))
    Column(
        modifier = moduleModifier(modifier, palette, false).padding(14.dp),
        verticalArrangement = Arrangement.SpaceBetween
    ) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
            Text("NEXT", color = palette.muted, fontSize = 10.sp, fontWeight = FontWeight.Bold, letterSpacing = 1.sp)
            Icon(TablerIcons.CalendarEventIcon, null, Modifier.size(20.dp), tint = palette.accent)
        }
        // The title is capped at two lines with an ellipsis, so a long title cannot push the time
        // line out of a fixed-height card.
        Text(event?.title ?: stringResource(R.string.noctavia_no_events), color = palette.text,
            fontSize = 17.sp, fontWeight = FontWeight.SemiBold, lineHeight = 20.sp,
            overflow = TextOverflow.Ellipsis, maxLines = 2)
        // Only this line changes font with opaqueBackground. The NEXT label and the title use the
        // default font in every style.
        Text(
            time ?: stringResource(R.string.nw_today).uppercase(Locale.getDefault()),
            color = palette.muted,
            fontSize = 11.sp,
            fontWeight = FontWeight.Medium,
            fontFamily = if (palette.opaqueBackground) FontFamily.Monospace else FontFamily.Default
        )
    }
}

/**
 * Light style: a compact clock next to weather in one row, a full-width event card, then media,
 * apps and navigation, all in a scrolling column.
 */
@Composable
private fun LightKlwpHome(
    now: Date,
    apps: List<AppInfo>,
    weatherTempC: Int?,
    weatherDesc: String?,
    event: CalendarEvent?,
    playing: NowPlaying?,
    onToggleMusic: () -> Unit,
    onNextTrack: () -> Unit,
    onOpenMusic: (String) -> Unit,
    onAppClick: (AppInfo) -> Unit,
    onAppLongClick: (AppInfo, Offset) -> Unit,
    onOpenDrawer: () -> Unit,
    onOpenSearch: () -> Unit,
    modifier: Modifier,
) {
    // Uses named arguments, and opaqueBackground is false, so every card here is drawn through the
    // glass branch of moduleModifier.
    val palette = ReferencePalette(
        background = Color.Transparent,
        card = Color(0xF2FAF6EF),
        cardAlt = Color(0xF2E4E8DC),
        text = Color(0xFF20251F),
        muted = Color(0xFF667066),
        accent = Color(0xFF476B58),
        outline = Color(0x2620251F),
        opaqueBackground = false,
    )

    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 18.dp, vertical = 14.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // The weights 1.25 and 0.75 give the clock 62.5% and weather 37.5% of the row after
            // the 12dp gap. On a 360dp screen with 18dp side padding, 312dp remain, so the clock
            // gets 195dp and weather 117dp, both 154dp tall.
            CompactClockModule(
                now = now,
                palette = palette,
                modifier = Modifier
                    .weight(1.25f)
                    .height(154.dp),
            )
            WeatherModule(
                temperature = weatherTempC,
                description = weatherDesc,
                palette = palette,
                modifier = Modifier
                    .weight(0.75f)
                    .height(154.dp),
            )
        }

        // In this style the event card spans the full width at 108dp instead of sharing a row with
        // weather.
        EventModule(
            event = event,
            palette = palette,
            modifier = Modifier
                .fillMaxWidth()
                .height(108.dp),
        )

        MediaModule(
            playing = playing,
            palette = palette,
            monochrome = false,
            onToggleMusic = onToggleMusic,
            onNextTrack = onNextTrack,
            onOpenMusic = onOpenMusic,
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 118.dp),
        )

        AppStrip(
            apps = apps,
            palette = palette,
            monochrome = false,
            onAppClick = onAppClick,
            onAppLongClick = onAppLongClick,
        )

        ReferenceNavigation(
            palette = palette,
            outlined = false,
            onOpenSearch = onOpenSearch,
            onOpenDrawer = onOpenDrawer,
        )
    }
}

/**
 * Round icon button for the media controls. Its icon has no content description.
 */
@Composable
private fun MediaButton(
    icon: ImageVector,
    foreground: Color,
    background: Color,
    onClick: () -> Unit,
) {
    // clip comes before background and clickable, so both the fill and the press ripple are
    // limited to the 38dp circle.
    Box(
        Modifier
            .size(38.dp)
            .clip(CircleShape)
            .background(background)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Icon(
            icon,
            contentDescription = null,
            modifier = Modifier.size(19.dp),
            tint = foreground,
        )
    }
}

/**
 * Now-playing card: the album art or a music icon, the title and artist, then play/pause and next
 * buttons. The monochrome flag is also passed to moduleModifier as filledDark, so monochrome cards
 * on an opaque palette use the cardAlt fill, and the text switches to white and the buttons to
 * white fills.
 */
@Composable
private fun MediaModule(
    playing: NowPlaying?,
    palette: ReferencePalette,
    monochrome: Boolean,
    onToggleMusic: () -> Unit,
    onNextTrack: () -> Unit,
    onOpenMusic: (String) -> Unit,
    modifier: Modifier
) {
    // The whole card opens the music app. When nothing is playing, the call still happens, with
    // the package name replaced by orEmpty. Taps on the two MediaButtons are handled by their own
    // clickable and do not open the app.
    Row(
        modifier = moduleModifier(modifier, palette, monochrome)
            .clickable { onOpenMusic(playing?.packageName.orEmpty()) }
            .padding(14.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            modifier = Modifier
                .size(76.dp)
                .clip(RoundedCornerShape(if (monochrome) 2.dp else 18.dp))
                .background(if (monochrome) Color.White else palette.cardAlt),
            contentAlignment = Alignment.Center
        ) {
            // Read once into a local so the null check and the later use see the same value.
            val art = playing?.art
            if (art != null) {
                // Converting the platform bitmap is remembered per bitmap instance, so the
                // per-second recompositions reuse it until a new art object arrives.
                val bitmap = remember(art) { art.asImageBitmap() }
                // In monochrome, ColorFilter.tint uses its default SrcIn blend, which recolors
                // every visible pixel of the art to the tint and keeps only the art's alpha.
                Image(
                    bitmap = bitmap,
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop,
                    colorFilter = if (monochrome) ColorFilter.tint(Color.Black.copy(alpha = 0.82f)) else null
                )
            } else {
                Icon(
                    imageVector = TablerIcons.Music,
                    contentDescription = null,
                    modifier = Modifier.size(32.dp),
                    tint = if (monochrome) Color.Black else palette.accent
                )
            }
        }
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(horizontal = 14.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start
        ) {
            // When nothing is playing, the title and artist fall back to string resources. A
            // session with a null title or artist uses the same fallbacks for those fields.
            Text(playing?.title ?: stringResource(R.string.nw_music_not_playing), color = if (monochrome) Color.White else palette.text, fontSize = 16.sp, fontWeight = FontWeight.Bold, overflow = TextOverflow.Ellipsis, maxLines = 1)
            Text(playing?.artist ?: stringResource(R.string.nw_music_open), color = if (monochrome) Color.White.copy(alpha = 0.66f) else palette.muted, fontSize = 12.sp, overflow = TextOverflow.Ellipsis, maxLines = 1)
        }
        // Shows the pause icon only when isPlaying is exactly true. A null session or a paused one
        // shows play, and both still call onToggleMusic.
        MediaButton(if (playing?.isPlaying == true) TablerIcons.PlayerPause else TablerIcons.PlayerPlay, if (monochrome) Color.Black else palette.text, if (monochrome) Color.White else palette.cardAlt, onToggleMusic)
        Spacer(Modifier.width(7.dp))
        MediaButton(TablerIcons.PlayerTrackNext, if (monochrome) Color.Black else palette.text, if (monochrome) Color.White else palette.cardAlt, onNextTrack)
    }
}

// Monochrome header that shows the local time, the weekday and the date in a bordered strip.
@Composable
private fun MonochromeHeader(
    date: Date,
    palette: ReferencePalette
) {
    // Uses the same clockTimePattern source as ClockHero, so the header follows the same time
    // format. The weekday and short-date formatters are unkeyed and reused.
    val timePattern = clockTimePattern()
    val monoTime = remember(timePattern) { SimpleDateFormat(timePattern, Locale.getDefault()) }.format(date)
    val weekday = remember { SimpleDateFormat("EEEE", Locale.getDefault()) }.format(date)
    val shortDate = remember { SimpleDateFormat("dd.MM.yy", Locale.getDefault()) }.format(date)

    // Bottom alignment lines up the weekday and date column with the bottom of the large time. The
    // border is drawn without a clip, and the 14dp padding keeps the text inside it.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .border(2.dp, palette.outline, RoundedCornerShape(2.dp))
            .padding(14.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Bottom
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = "LOCAL TIME",
                color = palette.text,
                fontFamily = FontFamily.Monospace,
                fontSize = 11.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = 1.5.sp
            )
            Text(
                text = monoTime,
                color = palette.text,
                fontFamily = FontFamily.Monospace,
                fontSize = 58.sp,
                fontWeight = FontWeight.Black,
                lineHeight = 60.sp
            )
        }
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.End
        ) {
            Text(
                text = weekday.uppercase(Locale.getDefault()),
                color = palette.text,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold
            )
            Text(
                text = shortDate,
                color = palette.muted,
                fontFamily = FontFamily.Monospace,
                fontSize = 12.sp
            )
        }
    }
}

/**
 * Monochrome style: MonochromeHeader replaces the clock card, the palette's last flag is true so
 * the cards are solid and square-cornered, and the media card, app strip and navigation are all
 * asked to draw in their monochrome or outlined variants.
 */
@Composable
private fun MonochromeModularHome(
    now: Date,
    apps: List<AppInfo>,
    weatherTempC: Int?,
    weatherDesc: String?,
    event: CalendarEvent?,
    playing: NowPlaying?,
    onToggleMusic: () -> Unit,
    onNextTrack: () -> Unit,
    onOpenMusic: (String) -> Unit,
    onAppClick: (AppInfo) -> Unit,
    onAppLongClick: (AppInfo, Offset) -> Unit,
    onOpenDrawer: () -> Unit,
    onOpenSearch: () -> Unit,
    modifier: Modifier
) {
    // Light paper background with near-black ink
    val palette = ReferencePalette(
        Color(0xFFF2F0E9),
        Color(0xFFF2F0E9),
        Color(0xFF111111),
        Color(0xFF111111),
        Color(0xFF5D5C57),
        Color(0xFF111111),
        Color(0xFF111111),
        true
    )
    // background is applied before verticalScroll, so the fill covers the whole screen area and
    // does not scroll with the content. The other two layouts set no background here.
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(palette.background)
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        MonochromeHeader(now, palette)
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top
        ) {
            WeatherModule(
                temperature = weatherTempC,
                description = weatherDesc,
                palette = palette,
                modifier = Modifier
                    .weight(0.42f)
                    .height(132.dp)
            )
            EventModule(
                event = event,
                palette = palette,
                modifier = Modifier
                    .weight(0.58f)
                    .height(132.dp)
            )
        }
        // monochrome = true here also selects the cardAlt fill through moduleModifier's filledDark
        // parameter.
        MediaModule(
            playing = playing,
            palette = palette,
            monochrome = true,
            onToggleMusic = onToggleMusic,
            onNextTrack = onNextTrack,
            onOpenMusic = onOpenMusic,
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 120.dp)
        )
        AppStrip(
            apps = apps,
            palette = palette,
            monochrome = true,
            onAppClick = onAppClick,
            onAppLongClick = onAppLongClick
        )
        // outlined = true gives square, border-only buttons with monospace labels instead of glass
        // buttons.
        ReferenceNavigation(
            palette = palette,
            outlined = true,
            onOpenSearch = onOpenSearch,
            onOpenDrawer = onOpenDrawer
        )
    }
}

// The navigation button: a clipped, bordered, clickable row
// holding an icon and an uppercased label.
@Composable
private fun NavigationButton(
    label: String,
    icon: ImageVector,
    palette: ReferencePalette,
    outlined: Boolean,
    onClick: () -> Unit,
    modifier: Modifier
) {
    // The outlined flag sets the corner radius, the shell and the label font together, so the
    // buttons match whichever style draws them.
    val shape = RoundedCornerShape(if (outlined) 2.dp else 24.dp)
    val shellModifier = if (outlined) {
        Modifier
            .border(2.dp, palette.outline, shape)
    } else {
        Modifier.koreGlass(shape = shape, tintAlpha = 0.2f)
            .border(1.dp, palette.outline, shape)
    }
    // clip comes before the shell and clickable, so the glass, the border drawing and the ripple
    // all stay inside the rounded shape. The fixed 48dp height does not depend on the label.
    Row(
        modifier = modifier
            .height(48.dp)
            .clip(shape)
            .then(shellModifier)
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(imageVector = icon, contentDescription = null, modifier = Modifier.size(18.dp), tint = palette.text)
        Spacer(Modifier.width(8.dp))
        Text(
            label.uppercase(Locale.getDefault()),
            color = palette.text,
            fontSize = 11.sp,
            fontFamily = if (outlined) FontFamily.Monospace else FontFamily.Default,
            fontWeight = FontWeight.Bold,
            letterSpacing = 0.8.sp
        )
    }
}

/**
 * Part of the reference home screen: draws a single app tile with its icon,
 * label, and tap and long-press handling.
 */
@Composable
private fun ReferenceAppTile(
    app: AppInfo,
    palette: ReferencePalette,
    monochrome: Boolean,
    onAppClick: (AppInfo) -> Unit,
    onAppLongClick: (AppInfo, Offset) -> Unit,
) {
    // Holds the tile's latest layout coordinates. onGloballyPositioned updates it whenever layout
    // changes, and the long-press handler reads it when the press happens.
    var coordinates by remember { mutableStateOf<LayoutCoordinates?>(null) }
    Column(
        modifier = Modifier
            .width(64.dp)
            .onGloballyPositioned { coordinates = it }
            .pointerInput(app.key) {
                // The pointerInput block is keyed on app.key, so the gesture detector restarts
                // only when the tile shows a different app.
                detectTapGestures(
                    onTap = { onAppClick(app) },
                    onLongPress = { offset ->
                        // Report the tile's centre in window space when its bounds are known.
                        val rect = coordinates?.boundsInWindow()
                        onAppLongClick(app, rect?.center ?: offset)
                    },
                )
            },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(
            modifier = Modifier
                .size(42.dp)
                .clip(if (monochrome) CircleShape else RoundedCornerShape(13.dp))
                .then(
                    if (monochrome) Modifier.border(1.5.dp, palette.outline, CircleShape)
                    else Modifier.background(palette.cardAlt),
                )
                .padding(if (monochrome) 8.dp else 3.dp),
            contentAlignment = Alignment.Center,
        ) {
            val monochromeIcon = app.monochromeIcon
            val icon = app.icon
            // In monochrome, the tinted monochrome icon is used when there is one; otherwise the
            // full-colour icon is shown, even in monochrome. If both are null, the box stays
            // empty.
            if (monochrome && monochromeIcon != null) {
                Image(
                    bitmap = monochromeIcon,
                    contentDescription = app.label,
                    modifier = Modifier.fillMaxSize(),
                    colorFilter = ColorFilter.tint(palette.text),
                )
            } else if (icon != null) {
                // The painter is cached per icon bitmap so that the one-second ticks do not create
                // a new BitmapPainter each time.
                val iconPainter = remember(icon) { BitmapPainter(icon) }
                Image(
                    painter = iconPainter,
                    contentDescription = app.label,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Fit,
                )
            }
        }
        Spacer(modifier = Modifier.height(4.dp))
        // A single line with an ellipsis, limited by the tile's 64dp width, so long labels cannot
        // make a tile taller than its neighbours.
        Text(
            text = app.label,
            modifier = Modifier.fillMaxWidth(),
            color = palette.text,
            fontSize = 9.sp,
            fontWeight = FontWeight.Medium,
            fontFamily = if (monochrome) FontFamily.Monospace else FontFamily.Default,
            textAlign = TextAlign.Center,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/**
 * Public entry point for the three styles. It owns the clock and now-playing state and recomposes
 * the chosen layout once a second.
 */
@Composable
fun ReferenceCardsHome(
    style: ReferenceHomeStyle,
    apps: List<AppInfo>,
    weatherTempC: Int?,
    weatherDesc: String?,
    events: List<CalendarEvent>,
    nowPlayingProvider: () -> NowPlaying?,
    onToggleMusic: () -> Unit,
    onNextTrack: () -> Unit,
    onOpenMusic: (String) -> Unit,
    onAppClick: (AppInfo) -> Unit,
    onAppLongClick: (AppInfo, Offset) -> Unit,
    onOpenDrawer: () -> Unit,
    onOpenSearch: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // rememberUpdatedState lets the loop, which is started only once under the Unit key, always
    // call the newest provider passed in without restarting the effect.
    val provider by rememberUpdatedState(nowPlayingProvider)
    var now by remember { mutableStateOf(Date()) }
    var playing by remember { mutableStateOf<NowPlaying?>(null) }
    // Refresh the clock and the now-playing info once a second.
    LaunchedEffect(Unit) {
        while (true) {
            now = Date()
            // If the provider throws, runCatching turns that into null, so that tick shows the
            // not-playing state and the loop keeps running. The effect is cancelled when this
            // composable leaves composition.
            playing = runCatching { provider() }.getOrNull()
            delay(1_000)
        }
    }
    // Stabilise derived data so props passed into the per-second-tick reference
    // composables are reference-equal between re-compositions.
    val pinnedApps = remember(apps) { apps.distinctBy { it.key }.take(8) }
    // Takes the first event in the list order the caller gives, with no sorting here. An empty
    // list gives null, which EventModule shows as the no-events state.
    val nextEvent = events.firstOrNull()

    // All three branches receive the same arguments in the same order. Only the layout and palette
    // differ between them.
    when (style) {
        ReferenceHomeStyle.KLWP_DARK -> DarkKlwpHome(
            now, pinnedApps, weatherTempC, weatherDesc, nextEvent, playing,
            onToggleMusic, onNextTrack, onOpenMusic, onAppClick, onAppLongClick,
            onOpenDrawer, onOpenSearch, modifier,
        )
        ReferenceHomeStyle.KLWP_LIGHT -> LightKlwpHome(
            now, pinnedApps, weatherTempC, weatherDesc, nextEvent, playing,
            onToggleMusic, onNextTrack, onOpenMusic, onAppClick, onAppLongClick,
            onOpenDrawer, onOpenSearch, modifier,
        )
        ReferenceHomeStyle.MONOCHROME -> MonochromeModularHome(
            now, pinnedApps, weatherTempC, weatherDesc, nextEvent, playing,
            onToggleMusic, onNextTrack, onOpenMusic, onAppClick, onAppLongClick,
            onOpenDrawer, onOpenSearch, modifier,
        )
    }
}

/**
 * Search and all-apps buttons side by side. Each has weight 1, so they split the row equally after
 * the 10dp gap.
 */
@Composable
private fun ReferenceNavigation(
    palette: ReferencePalette,
    outlined: Boolean,
    onOpenSearch: () -> Unit,
    onOpenDrawer: () -> Unit,
) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.Top,
    ) {
        NavigationButton(
            label = stringResource(R.string.drawer_search_hint),
            icon = TablerIcons.Search,
            palette = palette,
            outlined = outlined,
            onClick = onOpenSearch,
            modifier = Modifier.weight(1f),
        )
        NavigationButton(
            label = stringResource(R.string.home_all_apps),
            icon = TablerIcons.Apps,
            palette = palette,
            outlined = outlined,
            onClick = onOpenDrawer,
            modifier = Modifier.weight(1f),
        )
    }
}

/**
 * Weather card: a label and cloud icon, the temperature and a two-line description. It does no
 * unit conversion and prints the integer it is given.
 */
@Composable
private fun WeatherModule(
    temperature: Int?,
    description: String?,
    palette: ReferencePalette,
    modifier: Modifier,
) {
    Column(
        verticalArrangement = Arrangement.SpaceBetween,
        horizontalAlignment = Alignment.Start,
        modifier = moduleModifier(modifier, palette, filledDark = false)
            .padding(14.dp),
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween,
            modifier = Modifier.fillMaxWidth(),
        ) {
            Text(
                text = "WEATHER",
                color = palette.muted,
                fontSize = 10.sp,
                letterSpacing = 1.sp,
                fontWeight = FontWeight.Bold,
            )
            Icon(
                TablerIcons.Cloud,
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = palette.accent,
            )
        }
        // 21 shows "21°", -3 shows "-3°", and null shows "--°", so the card keeps its layout while
        // the temperature is missing.
        Text(
            text = temperature?.let { "$it°" } ?: "--°",
            color = palette.text,
            fontSize = 38.sp,
            fontWeight = FontWeight.Bold,
        )
        // A null description falls back to a fixed English text rather than a string resource.
        Text(
            text = description ?: "Weather unavailable",
            color = palette.muted,
            fontSize = 12.sp,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/**
 * Adds the card shell to a caller's modifier. The caller's size and weight come first, and callers
 * chain their padding after, so the padding sits inside the border.
 */
@Composable
private fun moduleModifier(
    modifier: Modifier,
    palette: ReferencePalette,
    filledDark: Boolean,
): Modifier {
    // Cards on an opaque palette get almost square 2dp corners; glass cards get 24dp.
    val shape = RoundedCornerShape(if (palette.opaqueBackground) 2.dp else 24.dp)
    return if (palette.opaqueBackground) {
        // Opaque branch: it clips first so the solid fill stays inside the corners, picks cardAlt
        // or card by filledDark, and draws a 2dp outline.
        modifier
            .clip(shape)
            .background(if (filledDark) palette.cardAlt else palette.card)
            .border(2.dp, palette.outline, shape)
    } else {
        // Glass branch: the tint comes from koreGlass and a 1dp outline is added. filledDark has
        // no effect on this path.
        modifier
            .koreGlass(shape, tintAlpha = 0.2f)
            .border(1.dp, palette.outline, shape)
    }
}
