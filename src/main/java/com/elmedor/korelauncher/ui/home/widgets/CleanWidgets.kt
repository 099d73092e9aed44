/*
 * Compose tiles for the CLEAN widget family on the home screen. Each public tile passes
 * KoreWidgetScaffold the CLEAN family, the caller's modifier and a content lambda that receives
 * the tile size, fill colour and ink colour. Several tiles reuse content lambdas defined outside
 * this file. The activity and media tiles read LocalNativeWidgetPreview and drop their tap
 * handlers while it is true, so preview copies do nothing when touched. rememberCleanTick returns
 * a Date that refreshes on a fixed interval and stays frozen in previews.
 */
package com.elmedor.korelauncher.ui.home.widgets

import android.content.Intent
import android.provider.Settings
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.notif.MediaNowPlaying
import com.elmedor.korelauncher.ui.home.LocalNativeWidgetPreview
import com.elmedor.korelauncher.ui.theme.KoreTheme
import compose.icons.TablerIcons
import compose.icons.tablericons.PlayerPause
import compose.icons.tablericons.PlayerPlay
import compose.icons.tablericons.PlayerTrackNext
import java.util.Date
import kotlinx.coroutines.delay

/** Small uppercase single-line tile title. */
@Composable
internal fun CardTitle(text: String, color: Color, sizeSp: Float = 11f) {
    // uppercase() here is Kotlin's locale-invariant form. The Ellipsis overflow together with
    // maxLines = 1 trims a long title to one line with "…" instead of wrapping it.
    Text(
        text = text.uppercase(),
        color = color,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
        style = TextStyle(fontSize = sizeSp.sp, fontWeight = FontWeight.SemiBold, letterSpacing = 0.8.sp),
    )
}

/** Bold single-line tile value. */
@Composable
internal fun CardValue(text: String, color: Color, sizeSp: Float) {
    // Unlike CardTitle, no overflow is set, so the default Clip applies and a value too wide for
    // the tile is cut off at the edge without an ellipsis.
    Text(
        text = text,
        color = color,
        maxLines = 1,
        style = TextStyle(fontSize = sizeSp.sp, fontWeight = FontWeight.Bold),
    )
}

/* ----------------------------------------------------------------------- *
 * CLEAN family tiles
 * ----------------------------------------------------------------------- */

@Composable
fun CleanCalendarWidget(modifier: Modifier = Modifier) = KoreWidgetScaffold(KoreWidgetFamily.CLEAN, modifier, content = calendarContent)

@Composable
fun CleanWeatherWidget(modifier: Modifier = Modifier) = KoreWidgetScaffold(KoreWidgetFamily.CLEAN, modifier, content = cardWidgetContent)

@Composable
fun CleanWorldClockWidget(modifier: Modifier = Modifier) = KoreWidgetScaffold(KoreWidgetFamily.CLEAN, modifier, content = worldClockContent)

@Composable
fun CleanActivityWidget(modifier: Modifier = Modifier) {
    val ctx = LocalContext.current
    val preview = LocalNativeWidgetPreview.current
    // In preview the tile gets no onClick. Otherwise a tap opens the system usage-access settings
    // screen. FLAG_ACTIVITY_NEW_TASK is added because ctx is the composition's context, which is
    // not guaranteed to be an Activity. runCatching swallows any launch failure, such as a missing
    // settings activity.
    KoreWidgetScaffold(
        family = KoreWidgetFamily.CLEAN,
        modifier = modifier,
        onClick = if (preview) null else {
            { runCatching { ctx.startActivity(Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) } }
        },
        content = { size, fill, ink -> ScreenTimeWidgetContent(size, fill, ink) },
    )
}

/** "Now playing" tile; the layout follows the tile size: a bar reads as a row,
 *  a non-wide tile as a stacked player, and a wide tile as artwork beside text and controls. */
@Composable
fun CleanMediaWidget(modifier: Modifier = Modifier) {
    val ctx = LocalContext.current
    val preview = LocalNativeWidgetPreview.current
    // This single media state object feeds the tap handler, the text fallbacks and the play/pause
    // icon, so all three read the same snapshot.
    val state = rememberKoreMediaState()
    KoreWidgetScaffold(
        family = KoreWidgetFamily.CLEAN,
        modifier = modifier,
        onClick = if (preview) null else { { koreMediaTileTap(ctx, state) } },
    ) { size, bg, ink ->
        val np = state.nowPlaying
        // progress may be null. Both the non-wide and wide layouts then leave out the track line
        // and the spacing that goes with it.
        val progress = rememberMediaProgress()
        val muted = koreWidgetMuted(bg, ink)
        val accent = KoreTheme.colors.accent

        // The title falls back in a fixed order: missing access first, then reconnecting, then no
        // media. For example, with no track and needsAccess true, the tile shows
        // nwx_media_no_access here and nwx_media_grant as the artist line, even if reconnecting is
        // also true.
        val title = np?.title
            ?: stringResource(when {
                state.needsAccess -> R.string.nwx_media_no_access
                state.reconnecting -> R.string.nwx_media_reconnecting
                else -> R.string.nwx_no_media
            })
        // A blank artist counts as missing, so a playing track with an empty artist still shows
        // the hint string beneath its title. The title itself is not checked for blankness.
        val artist = np?.artist?.takeIf { it.isNotBlank() }
            ?: stringResource(when {
                state.needsAccess -> R.string.nwx_media_grant
                state.reconnecting -> R.string.nwx_media_reconnect_hint
                else -> R.string.nwx_tap_to_open
            })

        /* Rounded artwork over a faint fill. */
        val artwork: @Composable (Modifier) -> Unit = { mod ->
            Box(
                mod
                    .clip(RoundedCornerShape(10.dp))
                    .background(ink.copy(alpha = 0.06f)),
                contentAlignment = Alignment.TopStart,
            ) {
                // With no artwork bitmap, only the rounded box with the 6% ink fill is drawn.
                val art = np?.art
                if (art != null) {
                    // The painter is keyed on the bitmap instance, so a new BitmapPainter is built
                    // only when the artwork object changes, not on every recomposition.
                    val painter = remember(art) { BitmapPainter(art.asImageBitmap()) }
                    Image(
                        painter = painter,
                        contentDescription = null,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop,
                    )
                }
            }
        }

        // The play/pause icon follows np?.isPlaying. When there is no track (np null), the play
        // icon shows. The click goes straight to MediaNowPlaying rather than through the tile's
        // own onClick, and it is omitted in preview.
        val controls: @Composable () -> Unit = {
            Box(
                Modifier
                    .size(32.dp)
                    .clip(CircleShape)
                    .background(ink.copy(alpha = 0.07f))
                    .then(if (preview) Modifier else Modifier.clickable { MediaNowPlaying.togglePlayPause(ctx) }),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    imageVector = if (np?.isPlaying == true) TablerIcons.PlayerPause else TablerIcons.PlayerPlay,
                    contentDescription = null,
                    modifier = Modifier.size(16.dp),
                    tint = ink,
                )
            }
        }

        // Same 32 dp circle as the play/pause control, with a slightly smaller icon. It is omitted
        // from the tiny and bar layouts.
        val nextButton: @Composable () -> Unit = {
            Box(
                Modifier
                    .size(32.dp)
                    .clip(CircleShape)
                    .background(ink.copy(alpha = 0.07f))
                    .then(if (preview) Modifier else Modifier.clickable { MediaNowPlaying.skipNext(ctx) }),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    imageVector = TablerIcons.PlayerTrackNext,
                    contentDescription = null,
                    modifier = Modifier.size(15.dp),
                    tint = ink,
                )
            }
        }

        // The size checks run in order tiny, bar, non-wide, wide. Each branch ends with
        // return@KoreWidgetScaffold, which leaves only the content lambda, so exactly one layout
        // is emitted.
        if (size.isTiny) {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { controls() }
            return@KoreWidgetScaffold
        }

        if (size.isBar) {
            /* Bar: one compact row, no progress bar. */
            Row(Modifier.fillMaxSize(), verticalAlignment = Alignment.CenterVertically) {
                // fillMaxHeight plus aspectRatio(1f) makes the artwork a square as tall as the
                // bar.
                artwork(Modifier.fillMaxHeight().aspectRatio(1f))
                Spacer(Modifier.width(10.dp))
                // weight(1f) gives the text column all the width left over, so the control stays
                // pinned to the end of the row.
                Column(Modifier.weight(1f)) {
                    Text(title, color = ink, maxLines = 1, overflow = TextOverflow.Ellipsis, style = TextStyle(fontSize = 13.sp, fontWeight = FontWeight.SemiBold))
                    Text(artist, color = muted, maxLines = 1, overflow = TextOverflow.Ellipsis, style = TextStyle(fontSize = 11.sp))
                }
                controls()
            }
            return@KoreWidgetScaffold
        }

        if (!size.isWide) {
            /* Non-wide tile: play/pause and next over a compact progress line. */
            Column(Modifier.fillMaxSize()) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // A fixed 36 dp artwork keeps the header compact, leaving vertical room for
                    // the progress line and the buttons.
                    artwork(Modifier.size(36.dp))
                    Spacer(Modifier.width(8.dp))
                    Column(Modifier.weight(1f)) {
                        Text(title, color = ink, maxLines = 1, overflow = TextOverflow.Ellipsis, style = TextStyle(fontSize = 13.sp, fontWeight = FontWeight.SemiBold))
                        Text(artist, color = muted, maxLines = 1, overflow = TextOverflow.Ellipsis, style = TextStyle(fontSize = 11.sp))
                    }
                }
                // This weighted spacer soaks up the free height and pushes the progress line and
                // buttons to the bottom of the tile.
                Spacer(Modifier.weight(1f))
                if (progress != null) {
                    Canvas(Modifier.fillMaxWidth().height(3.dp)) {
                        // The track colour is ink at 10% alpha and the progress colour is the
                        // theme accent. The wide layout uses the same pair.
                        drawTrack(progress, ink.copy(alpha = 0.10f), accent)
                    }
                    Spacer(Modifier.height(8.dp))
                }
                Row(
                    Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    controls()
                    nextButton()
                }
            }
            return@KoreWidgetScaffold
        }

        /* Wide tile: artwork left, text + controls right. */
        Row(Modifier.fillMaxSize(), verticalAlignment = Alignment.CenterVertically) {
            // In the wide layout the artwork is again a full-height square, and the text column
            // uses the remaining width.
            artwork(Modifier.fillMaxHeight().aspectRatio(1f))
            Spacer(Modifier.width(14.dp))
            Column(Modifier.weight(1f)) {
                Text(title, color = ink, maxLines = 1, overflow = TextOverflow.Ellipsis, style = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.Bold))
                Text(artist, color = muted, maxLines = 1, overflow = TextOverflow.Ellipsis, style = TextStyle(fontSize = 12.sp))
                if (progress != null) {
                    Spacer(Modifier.height(10.dp))
                    Canvas(Modifier.fillMaxWidth().height(3.dp)) {
                        drawTrack(progress, ink.copy(alpha = 0.10f), accent)
                    }
                }
                Spacer(Modifier.height(10.dp))
                // Alignment.Top aligns the two equal 32 dp buttons along their top edges under the
                // text.
                Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    controls()
                    nextButton()
                }
            }
        }
    }
}

@Composable
fun CleanBatteryWidget(modifier: Modifier = Modifier) = KoreWidgetScaffold(KoreWidgetFamily.CLEAN, modifier, content = CleanBatteryContent)

/**
 * The storage and day tiles wrap their content in a lambda that forwards size, fill and ink, while
 * the battery and agenda tiles pass a content value directly.
 */
@Composable
fun CleanStorageWidget(modifier: Modifier = Modifier) = KoreWidgetScaffold(KoreWidgetFamily.CLEAN, modifier, content = { size, fill, ink -> CleanWidgetsStorageCard(size, fill, ink) })

@Composable
fun CleanDayWidget(modifier: Modifier = Modifier) = KoreWidgetScaffold(KoreWidgetFamily.CLEAN, modifier, content = { size, fill, ink -> Day(size, fill, ink) })

@Composable
fun CleanAgendaWidget(modifier: Modifier = Modifier) = KoreWidgetScaffold(KoreWidgetFamily.CLEAN, modifier, content = CleanAgendaContent)

/** Shared ticker: the returned date refreshes every [everyMs] ms; it stays fixed in widget previews. */
@Composable
internal fun rememberCleanTick(everyMs: Long): Date {
    val preview = LocalNativeWidgetPreview.current
    // everyMs and preview are keys, so changing either cancels the running producer and starts a
    // new one. Date() is evaluated on each recomposition, but only the first value is used as the
    // initial state.
    return produceState(initialValue = Date(), everyMs, preview) {
        // In preview the producer returns at once, so the value stays the Date captured at first
        // composition.
        if (preview) return@produceState
        // The value is set before each delay, so a restarted producer refreshes at once. With
        // everyMs = 60000, the date then advances once a minute. The loop ends only when the
        // coroutine is cancelled as the composable leaves composition, since delay is cancellable.
        while (true) { value = Date(); delay(everyMs) }
    }.value
}
