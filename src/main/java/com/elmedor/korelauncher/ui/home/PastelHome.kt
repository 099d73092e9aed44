/*
 * Builds a home screen as a centered column: a large clock, a now-playing music card and a
 * pill-shaped search bar, padded inside the system bars. The clock and the music card each run
 * polling loops through produceState, so every tick or poll updates state and recomposes only that
 * section; the loops stop when the section leaves composition. The music card reads playback
 * state, progress and notification-access status from MediaNowPlaying and NotificationBadges and
 * sends taps back to them. The search bar and the microphone start external activities through
 * helpers that swallow launch failures, so a tap never throws into the UI.
 */
package com.elmedor.korelauncher.ui.home

import android.content.Context
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.data.AppInfo
import com.elmedor.korelauncher.notif.MediaNowPlaying
import com.elmedor.korelauncher.notif.NotificationBadges
import com.elmedor.korelauncher.notif.NowPlaying
import com.elmedor.korelauncher.ui.components.clockHourPattern
import com.elmedor.korelauncher.ui.components.koreGlass
import com.elmedor.korelauncher.ui.theme.KoreTheme
import compose.icons.TablerIcons
import compose.icons.tablericons.BrandGoogle
import compose.icons.tablericons.Microphone
import compose.icons.tablericons.Music
import compose.icons.tablericons.PlayerPause
import compose.icons.tablericons.PlayerPlay
import compose.icons.tablericons.PlayerTrackNext
import kotlinx.coroutines.delay
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The argument np is null when no session has been seen yet, and then a null package name is
 * passed on.
 */
private fun cardTap(context: Context, np: NowPlaying?) {
    MediaNowPlaying.openMusicApp(context, np?.packageName)
}

@Composable
fun GoogleSearchBar(modifier: Modifier = Modifier) {
    val context = LocalContext.current
    val ink = Color(0xFF3C4043)
    val googleBlue = Color(0xFF4285F4)
    val containerColor = Color.White
    // The pill is clipped before the background and click are applied, so both the fill and the
    // ripple follow the rounded outline. Padding comes after clickable, so the 18dp side insets
    // are still part of the tap area.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(56.dp)
            .clip(CircleShape)
            .background(containerColor)
            .clickable { openGoogleSearch(context) }
            .padding(horizontal = 18.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            imageVector = TablerIcons.BrandGoogle,
            contentDescription = null,
            tint = googleBlue,
            modifier = Modifier.size(24.dp),
        )
        Text(
            text = stringResource(R.string.google_search_hint),
            color = ink.copy(alpha = 0.7f),
            fontSize = 16.sp,
            fontWeight = FontWeight.Normal,
            modifier = Modifier
                .weight(1f)
                .padding(start = 14.dp),
        )
        // This nested clickable takes taps on the 36dp microphone circle, so those start voice
        // search while the rest of the bar opens the Google app.
        Box(
            modifier = Modifier
                .size(36.dp)
                .clip(CircleShape)
                .clickable { openVoiceSearch(context) },
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                imageVector = TablerIcons.Microphone,
                contentDescription = "Voice search",
                tint = googleBlue,
                modifier = Modifier.size(22.dp),
            )
        }
    }
}

@Composable
fun PastelHome(
    onAppClick: (AppInfo) -> Unit = {},
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    Column(
        modifier = modifier
            .fillMaxSize()
            .systemBarsPadding()
            .padding(horizontal = 22.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The leftover height is split 0.9 to 1.1 between the top and bottom spacers, which puts
        // the content slightly above center. For example, 400dp of free space gives 180dp above
        // and 220dp below.
        Spacer(Modifier.weight(0.9f))
        VerticalClock()
        Spacer(Modifier.height(28.dp))
        PastelMusicCard()
        Spacer(Modifier.height(16.dp))
        GoogleSearchBar()
        Spacer(Modifier.weight(1.1f))
    }
}

@Composable
private fun PastelMusicCard() {
    val dims = KoreTheme.dimens
    val ink = Color(0xFF2B2A33)
    val context = LocalContext.current
    // Polls every 1.5 s. Any exception is turned into null, so a failing lookup shows the same
    // "not playing" state as having no session.
    val np by produceState<NowPlaying?>(null) {
        while (true) {
            value = runCatching { MediaNowPlaying.current(context) }.getOrNull()
            delay(1500)
        }
    }
    // Keyed on the title, so a track change cancels this loop and restarts it from 0f rather than
    // briefly showing the old track's fraction. A null or failed read also yields 0f.
    val progress by produceState(0f, np?.title) {
        while (true) {
            value = runCatching { MediaNowPlaying.progress(context) }.getOrNull() ?: 0f
            delay(1000)
        }
    }
    // Access is checked again whenever np becomes unequal to its previous value. This lets the
    // subtitle change after the user grants access without polling this check separately.
    val accessGranted = remember(np) { NotificationBadges.isAccessGranted(context) }

    val shape = RoundedCornerShape(28.dp)
    val cardMod = Modifier
        .fillMaxWidth()
        .height(132.dp)
        .clip(shape)
        .background(Color.White.copy(alpha = 0.55f))
        .koreGlass(shape, tintAlpha = 0.25f)

    // The whole card opens the music app. The two round controls inside have their own clickable,
    // so taps on them control playback instead.
    Row(
        modifier = cardMod
            .clickable { cardTap(context, np) }
            .padding(18.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier
                .size(92.dp)
                .clip(RoundedCornerShape(20.dp))
                .background(ink.copy(alpha = 0.08f)),
            contentAlignment = Alignment.Center,
        ) {
            val art = np?.art
            if (art != null) {
                // The platform bitmap is converted once for each distinct art object instead of on
                // every recomposition.
                val bmp = remember(art) { art.asImageBitmap() }
                Image(
                    bitmap = bmp,
                    contentDescription = null,
                    modifier = Modifier
                        .fillMaxSize()
                        .clip(RoundedCornerShape(20.dp)),
                )
            } else {
                Icon(
                    imageVector = TablerIcons.Music,
                    contentDescription = null,
                    tint = ink.copy(alpha = 0.5f),
                    modifier = Modifier.size(40.dp),
                )
            }
        }
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // A missing np shows the "not playing" text. A session with a null title also falls
            // back to it.
            Text(
                text = np?.title ?: stringResource(R.string.pastel_not_playing),
                color = ink,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // The fallback order is artist first, then the enable prompt when access is missing,
            // then the tap-to-open hint. A session with no artist is treated like no session here.
            val subtitle = np?.artist
                ?: if (!accessGranted) stringResource(R.string.pastel_enable_music)
                else stringResource(R.string.pastel_tap_to_open_music)
            Text(
                text = subtitle,
                color = ink.copy(alpha = 0.6f),
                fontSize = 14.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Spacer(Modifier.height(12.dp))
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(5.dp)
                    .clip(CircleShape)
                    .background(ink.copy(alpha = 0.12f)),
            ) {
                // The fill's width is this fraction of the track. For example, 0.4 fills 40%, and
                // out-of-range values are clamped, so 1.3 draws full and -0.2 draws nothing.
                Box(
                    modifier = Modifier
                        .fillMaxWidth(progress.coerceIn(0f, 1f))
                        .height(5.dp)
                        .clip(CircleShape)
                        .background(Color(0xFF8E7CFF)),
                )
            }
            Spacer(Modifier.height(12.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Comparing with true makes both a null np and a paused session show the play
                // icon.
                CircleControl(
                    vector = if (np?.isPlaying == true) TablerIcons.PlayerPause else TablerIcons.PlayerPlay,
                ) { MediaNowPlaying.togglePlayPause(context) }
                Spacer(Modifier.size(12.dp))
                CircleControl(vector = TablerIcons.PlayerTrackNext) { MediaNowPlaying.skipNext(context) }
            }
        }
    }
}

@Composable
private fun CircleControl(vector: ImageVector, onClick: () -> Unit) {
    val ink = Color(0xFF2B2A33)
    Box(
        modifier = Modifier
            .size(40.dp)
            .clip(CircleShape)
            .background(Color.White.copy(alpha = 0.7f))
            .clickable { onClick() },
        contentAlignment = Alignment.Center,
    ) {
        Icon(
            imageVector = vector,
            contentDescription = null,
            tint = ink,
            modifier = Modifier.size(20.dp),
        )
    }
}

/**
 * The Google "G" mark, drawn as four colored arcs plus a blue crossbar.
 */
@Composable
private fun GoogleGLogo(modifier: Modifier = Modifier) {
    val blue = Color(0xFF4285F4)
    val red = Color(0xFFEA4335)
    val yellow = Color(0xFFFBBC05)
    val green = Color(0xFF34A853)
    Canvas(modifier) {
        // The stroke is 20% of the smaller side, and the arc box is shrunk by half a stroke on
        // each edge so the stroke's outer edge meets the canvas edge. For example, on a 24px
        // canvas the stroke is 4.8, the inset 2.4 and the arc box 19.2.
        val stroke = size.minDimension * 0.20f
        val inset = stroke / 2f
        val arcSize = androidx.compose.ui.geometry.Size(size.width - stroke, size.height - stroke)
        val topLeft = androidx.compose.ui.geometry.Offset(inset, inset)
        val style = Stroke(width = stroke, cap = androidx.compose.ui.graphics.StrokeCap.Butt)
        // Ring segments; angles in degrees, 0° at 3 o'clock, positive sweeps run clockwise.
        drawArc(red, startAngle = 130f, sweepAngle = 90f, useCenter = false, topLeft = topLeft, size = arcSize, style = style)
        drawArc(yellow, startAngle = 130f, sweepAngle = -70f, useCenter = false, topLeft = topLeft, size = arcSize, style = style)
        drawArc(green, startAngle = 30f, sweepAngle = 90f, useCenter = false, topLeft = topLeft, size = arcSize, style = style)
        drawArc(blue, startAngle = -50f, sweepAngle = 80f, useCenter = false, topLeft = topLeft, size = arcSize, style = style)
        // Crossbar into the ring's opening.
        val cy = size.height * 0.5f - inset
        drawRect(
            color = blue,
            topLeft = androidx.compose.ui.geometry.Offset(size.width * 0.5f, cy),
            size = androidx.compose.ui.geometry.Size(size.width * 0.5f - inset, stroke),
        )
    }
}

@Composable
private fun VerticalClock() {
    // Ticks once per second, so a new minute appears up to about a second late.
    val now by produceState(initialValue = System.currentTimeMillis()) {
        while (true) {
            value = System.currentTimeMillis()
            delay(1000)
        }
    }
    val hourPattern = clockHourPattern()
    // The hour formatter is rebuilt only when clockHourPattern returns a different pattern. The
    // minute and date formatters are created once per composition.
    val hh = remember(hourPattern) { SimpleDateFormat(hourPattern, Locale.getDefault()) }
    val mm = remember { SimpleDateFormat("mm", Locale.getDefault()) }
    val date = remember { SimpleDateFormat("EEEE, MMM d", Locale.getDefault()) }
    val ink = Color(0xFF2B2A33)

    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = hh.format(Date(now)),
            color = ink,
            fontSize = 96.sp,
            fontWeight = FontWeight.SemiBold,
            lineHeight = 92.sp,
        )
        Text(
            text = mm.format(Date(now)),
            color = ink.copy(alpha = 0.5f),
            fontSize = 96.sp,
            fontWeight = FontWeight.SemiBold,
            lineHeight = 92.sp,
        )
        Spacer(Modifier.height(8.dp))
        Text(
            text = date.format(Date(now)),
            color = ink.copy(alpha = 0.7f),
            fontSize = 15.sp,
            fontWeight = FontWeight.Medium,
        )
    }
}

/** Open the Google app (or google.com in a browser as fallback). */
private fun openGoogleSearch(context: Context) {
    val pkg = "com.google.android.googlequicksearchbox"
    // getLaunchIntentForPackage returns null when that package has no launchable activity, which
    // selects the browser fallback below. NEW_TASK is added because the context from LocalContext
    // is not guaranteed to be an Activity.
    val launchIntent = context.packageManager.getLaunchIntentForPackage(pkg)?.addFlags(
        android.content.Intent.FLAG_ACTIVITY_NEW_TASK,
    )
    val fallback = android.content.Intent(
        android.content.Intent.ACTION_VIEW,
        android.net.Uri.parse("https://www.google.com"),
    ).addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK)
    val intent = launchIntent ?: fallback
    // If no activity can handle the intent, the failure is swallowed and the tap does nothing.
    runCatching { context.startActivity(intent) }
}

/**
 * Launch the system web-search intent; if it can't be started, fall back to
 * opening Google search.
 */
private fun openVoiceSearch(context: Context) {
    val voice = android.content.Intent("android.speech.action.WEB_SEARCH")
        .addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK)
    // openGoogleSearch catches its own failures, so even when both launches fail nothing is thrown
    // to the click handler.
    runCatching { context.startActivity(voice) }.onFailure { openGoogleSearch(context) }
}
