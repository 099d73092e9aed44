/*
 * The colour widgets: clock, music, search, device status and calendar, each on its own gradient
 * (the music and status ones on the gradients of their static previews). The gradient is painted
 * when widgets use colour; under glass they take the glass material and theme-coloured text,
 * like every native widget.
 */
package com.elmedor.korelauncher.ui.home

import android.bluetooth.BluetoothManager
import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.notif.MediaNowPlaying
import com.elmedor.korelauncher.ui.components.clockIs24Hour
import com.elmedor.korelauncher.ui.components.clockTimePattern
import com.elmedor.korelauncher.ui.home.widgets.batteryState
import com.elmedor.korelauncher.ui.home.widgets.koreMediaTileTap
import com.elmedor.korelauncher.ui.home.widgets.rememberKoreMediaState
import com.elmedor.korelauncher.ui.home.widgets.rememberPolled
import com.elmedor.korelauncher.ui.home.widgets.rememberTick
import com.elmedor.korelauncher.ui.home.widgets.rememberTodayEvents
import com.elmedor.korelauncher.ui.theme.KoreTheme
import compose.icons.TablerIcons
import compose.icons.tablericons.BatteryCharging
import compose.icons.tablericons.Bluetooth
import compose.icons.tablericons.Music
import compose.icons.tablericons.PlayerPause
import compose.icons.tablericons.PlayerPlay
import compose.icons.tablericons.PlayerSkipBack
import compose.icons.tablericons.PlayerSkipForward
import compose.icons.tablericons.Search
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * The card the colour widgets share: rounded, painted with [palette], tappable outside previews.
 * [content] gets the foreground: white on the gradient, the theme's text colour under glass.
 */
@Composable
private fun KoreColorCard(
    palette: List<Color>,
    modifier: Modifier,
    onClick: (() -> Unit)? = null,
    content: @Composable BoxWithConstraintsScope.(Color) -> Unit,
) {
    // One shape serves both the clip and the material below, so the painted fill and the rounded
    // outline always agree.
    val shape = RoundedCornerShape(KoreTheme.dimens.radiusXl)
    // The foreground is chosen once here and handed to content, so every widget's text and icons
    // switch between white on the gradient and the theme's text colour under glass together.
    val foreground = if (nativeWidgetsUseColor()) Color.White else KoreTheme.colors.onBackground
    // Inside a preview the tap is dropped, and a card built without onClick gets null as well;
    // either way no clickable is added below.
    val tap = if (LocalNativeWidgetPreview.current) null else onClick
    // Order matters: clipping comes first so the material and the click ripple stay inside the
    // rounded shape, and clickable comes before the 14 dp padding so the whole card, edge
    // included, takes the tap.
    BoxWithConstraints(
        modifier
            .clip(shape)
            .nativeWidgetMaterial(shape, palette = palette)
            .then(if (tap != null) Modifier.clickable(onClick = tap) else Modifier)
            .padding(14.dp),
    ) {
        // Content runs in BoxWithConstraintsScope, so each widget can size itself from maxWidth
        // and maxHeight after the padding is taken off.
        content(foreground)
    }
}

/** The time large over the weekday and date. */
@Composable
fun KoreColorClockWidget(modifier: Modifier = Modifier) {
    // The formatted strings below are keyed on this value, so they are rebuilt only when the tick
    // changes.
    val now = rememberTick(20_000L)
    val locale = Locale.getDefault()
    // The pattern follows the 12/24-hour choice; because it is also a key of time, switching
    // format re-formats at once instead of waiting for the next tick.
    val pattern = clockTimePattern()
    val time = remember(now, pattern) { SimpleDateFormat(pattern, locale).format(now) }
    // The date does not depend on the 12/24-hour choice, so only the tick keys it.
    val date = remember(now) { SimpleDateFormat("EEEE, d MMM", locale).format(now) }
    KoreColorCard(listOf(Color(0xFFF97316), Color(0xFFDB2777), Color(0xFF7C3AED)), modifier) { fg ->
        // The time takes the width in four or five glyphs, capped by the height.
        val digits = minOf(maxWidth.value / 3.2f, maxHeight.value * 0.5f).sp
        Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.Center) {
            // With a 300 × 120 dp content area the size is min(300 / 3.2, 120 × 0.5) = min(93.75,
            // 60) = 60 sp, so here the height decides.
            Text(time, color = fg, fontSize = digits, fontWeight = FontWeight.Black, maxLines = 1)
            Text(date, color = fg.copy(alpha = 0.8f), fontSize = 13.sp, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
    }
}

/** A round control on the colour card; the primary one is filled with the foreground. */
@Composable
private fun ColorMusicButton(icon: ImageVector, fg: Color, primary: Boolean, onClick: () -> Unit) {
    // In a preview the button gets no clickable, matching the card, which drops its tap there too.
    val preview = LocalNativeWidgetPreview.current
    // The primary control is 38 dp and filled with the foreground; the others are 30 dp on a 16%
    // wash of it.
    Box(
        Modifier
            .size(if (primary) 38.dp else 30.dp)
            .clip(CircleShape)
            .background(if (primary) fg else fg.copy(alpha = 0.16f))
            .then(if (preview) Modifier else Modifier.clickable(onClick = onClick)),
        contentAlignment = Alignment.Center,
    ) {
        // The primary icon is drawn dark because it sits on the foreground fill; the secondary
        // icons take the foreground itself.
        Icon(icon, null, Modifier.size(if (primary) 20.dp else 16.dp), tint = if (primary) Color.Black.copy(alpha = 0.78f) else fg)
    }
}

/**
 * What plays now with its artwork, title, artist and controls. A tap opens the music app, or the
 * notification-access settings while access is missing.
 */
@Composable
fun KoreColorMusicWidget(modifier: Modifier = Modifier) {
    val context = LocalContext.current
    // Everything below falls back to text when nowPlaying is null, and needsAccess chooses which
    // text.
    val media = rememberKoreMediaState()
    val np = media.nowPlaying
    // With nothing playing, the title reads as the no-access message while access is missing and
    // as not-playing otherwise.
    val title = np?.title ?: stringResource(if (media.needsAccess) R.string.nwx_media_no_access else R.string.nw_music_not_playing)
    // A blank artist counts as missing, so the subtitle shows the grant or open hint rather than
    // an empty line.
    val subtitle = np?.artist?.takeIf { it.isNotBlank() }
        ?: stringResource(if (media.needsAccess) R.string.nwx_media_grant else R.string.nw_music_open)
    // The comparison with true also covers a null np, which shows the play icon.
    val play = if (np?.isPlaying == true) TablerIcons.PlayerPause else TablerIcons.PlayerPlay
    // The whole media state goes to koreMediaTileTap, which picks where the tap leads.
    KoreColorCard(
        listOf(Color(0xFF241237), Color(0xFF813064), Color(0xFFD66D91)),
        modifier,
        onClick = { koreMediaTileTap(context, media) },
    ) { fg ->
        // The artwork takes the card's height, up to 104 dp.
        val artSize = minOf(maxHeight, 104.dp)
        Row(Modifier.fillMaxSize(), verticalAlignment = Alignment.CenterVertically) {
            // The art box is square at artSize, so a 140 dp tall card gets a 104 dp box and an 80
            // dp one an 80 dp box.
            Box(
                Modifier
                    .size(artSize)
                    .clip(RoundedCornerShape(16.dp))
                    .background(fg.copy(alpha = 0.16f)),
                contentAlignment = Alignment.Center,
            ) {
                val art = np?.art
                if (art != null) {
                    // Crop fills the square box with the artwork, trimming whatever does not fit
                    // its shape.
                    Image(art.asImageBitmap(), null, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
                } else {
                    // Without artwork a music glyph fills 40% of the box.
                    Icon(TablerIcons.Music, null, Modifier.fillMaxSize(0.4f), tint = fg)
                }
            }
            // weight(1f) gives the text column whatever width the artwork leaves, so long titles
            // ellipsize instead of pushing the controls out.
            Column(Modifier.weight(1f).padding(start = 12.dp), verticalArrangement = Arrangement.Center) {
                Text(title, color = fg, fontSize = 15.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                Text(subtitle, color = fg.copy(alpha = 0.64f), fontSize = 11.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                Row(Modifier.padding(top = 10.dp), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                    // The controls call MediaNowPlaying directly; their own clickable takes the
                    // tap, so it does not reach the card's click.
                    ColorMusicButton(TablerIcons.PlayerSkipBack, fg, false) { MediaNowPlaying.skipPrevious(context) }
                    ColorMusicButton(play, fg, true) { MediaNowPlaying.togglePlayPause(context) }
                    ColorMusicButton(TablerIcons.PlayerSkipForward, fg, false) { MediaNowPlaying.skipNext(context) }
                }
            }
        }
    }
}

/** A search bar; a tap opens the launcher's search. */
@Composable
fun KoreColorSearchWidget(modifier: Modifier = Modifier) {
    val actions = LocalNativeWidgetActions.current
    // The search action comes from the composition local and is passed as the card's click, so
    // KoreColorCard drops it in previews like any other tap.
    KoreColorCard(listOf(Color(0xFF4F46E5), Color(0xFF2563EB), Color(0xFF06B6D4)), modifier, onClick = actions.onOpenSearch) { fg ->
        Row(Modifier.fillMaxSize(), verticalAlignment = Alignment.CenterVertically) {
            Icon(TablerIcons.Search, null, Modifier.size(22.dp), tint = fg)
            Text(
                stringResource(R.string.nw_search_hint),
                modifier = Modifier.padding(start = 12.dp),
                color = fg.copy(alpha = 0.8f),
                fontSize = 16.sp,
                fontWeight = FontWeight.Medium,
                maxLines = 1,
            )
        }
    }
}

/** The phone's battery level and whether Bluetooth is on, polled while the home is shown. */
@Composable
fun KoreColorStatusWidget(modifier: Modifier = Modifier) {
    val context = LocalContext.current
    // The battery state is read on each composition of this widget.
    val battery = batteryState(context)
    val preview = LocalNativeWidgetPreview.current
    // The preview shows it on, as the static preview does.
    val bluetoothOn = if (preview) true else rememberPolled(initial = false, intervalMs = 5_000, keys = arrayOf(context)) {
        // A missing adapter, or a refusal to say, counts as off.
        runCatching { (context.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager)?.adapter?.isEnabled == true }
            .getOrDefault(false)
    }
    // This card gets no onClick, so it never reacts to taps.
    KoreColorCard(listOf(Color(0xFF0284C7), Color(0xFF0D9488)), modifier) { fg ->
        Row(Modifier.fillMaxSize(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // A null level shows "--"; a level of 57 shows "57%".
            StaticStatusTile(
                TablerIcons.BatteryCharging,
                battery.level?.let { "$it%" } ?: "--",
                stringResource(R.string.nw_device_battery),
                fg,
                Modifier.weight(1f).fillMaxHeight(),
            )
            // The value line reads on or off from string resources, under the Bluetooth label.
            StaticStatusTile(
                TablerIcons.Bluetooth,
                stringResource(if (bluetoothOn) R.string.nw_status_on else R.string.kore_icon_off),
                stringResource(R.string.nw_bluetooth),
                fg,
                Modifier.weight(1f).fillMaxHeight(),
            )
        }
    }
}

/** The weekday and day number over today's next events. */
@Composable
fun KoreColorCalendarWidget(modifier: Modifier = Modifier) {
    // The tick keys only the weekday and day below, which change once a day.
    val now = rememberTick(60_000L)
    val locale = Locale.getDefault()
    // Uppercasing with the same locale keeps that language's casing rules for the weekday name.
    val weekday = remember(now) { SimpleDateFormat("EEEE", locale).format(now).uppercase(locale) }
    val day = remember(now) { SimpleDateFormat("d", locale).format(now) }
    // The 12/24-hour choice is read here because each event's start time is formatted inside the
    // card.
    val is24 = clockIs24Hour()
    val events = rememberTodayEvents()
    KoreColorCard(listOf(Color(0xFFDC2626), Color(0xFFEA580C), Color(0xFFF59E0B)), modifier) { fg ->
        Column(Modifier.fillMaxSize()) {
            Text(weekday, color = fg.copy(alpha = 0.85f), fontSize = 11.sp, fontWeight = FontWeight.Bold, maxLines = 1)
            Text(day, color = fg, fontSize = 36.sp, fontWeight = FontWeight.Black, maxLines = 1)
            Spacer(Modifier.weight(1f))
            // The empty message takes the space that the event lines would otherwise fill, below
            // the spacer.
            if (events.isEmpty()) {
                Text(stringResource(R.string.nw_no_events_today), color = fg.copy(alpha = 0.75f), fontSize = 12.sp, maxLines = 1)
            }
            // Only the first two of today's events fit; each takes a time line and a title line.
            events.take(2).forEach { event ->
                val at = if (event.allDay) stringResource(R.string.nwx_xp_all_day)
                else SimpleDateFormat(if (is24) "HH:mm" else "h:mm a", locale).format(event.begin)
                // All-day events show their label instead of a time; otherwise a start at 14:05
                // reads "14:05" in 24-hour mode and "2:05 PM" in 12-hour mode, with the AM/PM
                // marker from the locale.
                Text(at, color = fg.copy(alpha = 0.75f), fontSize = 10.sp, fontWeight = FontWeight.SemiBold, maxLines = 1)
                // Titles keep to one line and ellipsize so the two events stay within the card's
                // height.
                Text(event.title, color = fg, fontSize = 13.sp, fontWeight = FontWeight.Medium, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
        }
    }
}
