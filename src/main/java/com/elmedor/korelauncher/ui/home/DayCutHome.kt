/*
 * Home screen that shows the current weekday in large type, a line with the time and either the
 * weather or the date, and a dimmer date near the bottom. Tapping the weekday opens a full-screen
 * overlay that lists the apps. A minute-aligned loop updates the shared `now` state, and every
 * formatter reads from it. `showDetails` is also shared: the weekday tap sets it, and both the
 * close button and an app tap clear it. The ink colour depends on how bright the wallpaper is, but
 * only on the main view; the overlay uses theme colours.
 */
package com.elmedor.korelauncher.ui.home

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.elmedor.korelauncher.data.AppInfo
import com.elmedor.korelauncher.ui.components.clockTimePattern
import com.elmedor.korelauncher.ui.components.LocalOnWallpaperLight
import com.elmedor.korelauncher.ui.theme.KoreTheme
import com.elmedor.korelauncher.ui.theme.interFamily

import compose.icons.TablerIcons
import compose.icons.tablericons.X

import kotlinx.coroutines.delay

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * `apps` feeds only the overlay list. When `weatherTempC` is null, the date takes its place.
 * `onAppLongClick` receives the press position relative to the tapped row, not the screen.
 */
@Composable
fun DayCutHome(
    apps: List<AppInfo>,
    weatherTempC: Int?,
    onAppClick: (AppInfo) -> Unit,
    onAppLongClick: (AppInfo, Offset) -> Unit,
    modifier: Modifier = Modifier,
) {
    val dimens = KoreTheme.dimens
    // Live clock, refreshed at the start of each new minute.
    var now by remember { mutableStateOf(Date()) }
    // Keyed on Unit, so the loop starts once when the screen enters composition and is cancelled
    // when it leaves. It is never restarted by recomposition.
    LaunchedEffect(Unit) {
        while (true) {
            // The delay runs to the next whole minute of the epoch clock. For example, if
            // currentTimeMillis % 60000 is 42500, the delay is 17500 ms, so the next `Date()`
            // lands just after the minute rolls over rather than drifting.
            now = Date(); delay(60_000L - (System.currentTimeMillis() % 60_000L))
        }
    }
    // Held with plain `remember`, so it starts as false again whenever this composable is freshly
    // created.
    var showDetails by remember { mutableStateOf(false) }
    val loc = Locale.getDefault()
    // Formatters are built once and reused on every recomposition, because creating a
    // SimpleDateFormat each minute would be wasted work.
    val dayFmt = remember { SimpleDateFormat("EEEE", loc) }
    val timePat = clockTimePattern()
    // Keyed on the pattern, so a new formatter is built whenever `clockTimePattern()` returns a
    // different pattern. The other two formatters never change.
    val timeFmt = remember(timePat) { SimpleDateFormat(timePat, loc) }
    val dateFmt = remember { SimpleDateFormat("MMM d", loc) }
    val onPhoto = LocalOnWallpaperLight.current
    // Known wallpaper brightness ⇒ fixed dark/white ink for legibility; else theme ink.
    val ink = when (onPhoto) {
        // A light wallpaper (true) gets near-black ink, and a dark one (false) gets white.
        true -> androidx.compose.ui.graphics.Color(0xFF11151C)
        false -> androidx.compose.ui.graphics.Color.White
        null -> KoreTheme.colors.onBackground
    }

    // The overlay is declared after the centre block inside this Box, so it draws on top of it.
    Box(
        modifier
            .fillMaxSize()
            .systemBarsPadding(),
        contentAlignment = Alignment.TopStart
    ) {
        // Center block: huge day name, then a small time·weather line.
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Column(Modifier, horizontalAlignment = Alignment.CenterHorizontally) {
                // Combined with `indication = null`, tapping the weekday opens the overlay without
                // a ripple.
                val interactionSource = remember { androidx.compose.foundation.interaction.MutableInteractionSource() }
                // Uppercased with the same locale that formatted the name, so locale-specific case
                // rules apply.
                Text(
                    text = dayFmt.format(now).uppercase(loc),
                    modifier = Modifier.clickable(interactionSource = interactionSource, indication = null) { showDetails = true },
                    color = ink.copy(alpha = 0.95f),
                    fontFamily = interFamily,
                    fontWeight = FontWeight.Black,
                    fontSize = 54.sp,
                    letterSpacing = (-1).sp,
                    textAlign = TextAlign.Center
                )
                // The horizontal padding keeps the time and the trailing value away from the
                // screen edges, and the divider fills the space between them.
                Row(
                    Modifier
                        .fillMaxWidth()
                        .padding(horizontal = dimens.spaceXl),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(dimens.spaceMd)
                ) {
                    Text(
                        timeFmt.format(now), color = ink, fontFamily = interFamily,
                        fontWeight = FontWeight.Bold, fontSize = 15.sp
                    )
                    // `weight(1f)` gives the thin rule all the width left over after both texts
                    // are measured, so the two texts stay pinned to either end.
                    Box(
                        Modifier
                            .weight(1f)
                            .height(1.5.dp)
                            .background(ink.copy(alpha = 0.55f))
                    )
                    // A temperature of 21 shows as "21°". When it is null, the same "MMM d" date
                    // as the bottom strip appears here instead.
                    Text(
                        weatherTempC?.let { "${it}°" } ?: dateFmt.format(now), color = ink,
                        fontFamily = interFamily, fontWeight = FontWeight.Bold, fontSize = 15.sp
                    )
                }
            }
            // Date strip anchored near the bottom of the void.
            Text(
                dateFmt.format(now),
                Modifier
                    .align(Alignment.BottomCenter)
                    .padding(bottom = dimens.space2xl),
                color = ink.copy(alpha = 0.6f), fontFamily = interFamily,
                fontWeight = FontWeight.Medium, fontSize = 13.sp
            )
        }
        // Both enter and exit move the overlay by a third of its own height. For a 2400 px
        // overlay, it slides in from 800 px below while fading in, and leaves the same way.
        AnimatedVisibility(
            visible = showDetails,
            enter = slideInVertically(initialOffsetY = { it / 3 }) + fadeIn(),
            exit = slideOutVertically(targetOffsetY = { it / 3 }) + fadeOut()
        ) {
            // At 92% alpha, the home screen stays faintly visible behind the list.
            Box(
                Modifier
                    .fillMaxSize()
                    .background(KoreTheme.colors.background.copy(alpha = 0.92f)),
                contentAlignment = Alignment.TopStart
            ) {
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .systemBarsPadding(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = dimens.spaceLg, vertical = dimens.spaceMd),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Unlike the main view, the weekday is shown here in its natural case with
                        // the theme's title style.
                        Text(
                            text = dayFmt.format(now),
                            modifier = Modifier.weight(1f),
                            color = KoreTheme.colors.onBackground,
                            style = KoreTheme.typography.titleLarge
                        )
                        // The 40 dp circular button only clears `showDetails`. The exit animation
                        // then plays before the overlay leaves composition.
                        Box(
                            Modifier
                                .size(40.dp)
                                .clip(CircleShape)
                                .background(KoreTheme.colors.surface)
                                .clickable { showDetails = false },
                            contentAlignment = Alignment.Center
                        ) {
                            Icon(
                                TablerIcons.X,
                                contentDescription = null,
                                modifier = Modifier.size(dimens.iconSize),
                                tint = KoreTheme.colors.onSurface
                            )
                        }
                    }
                    // Only the visible rows are composed, so a long app list stays cheap to
                    // scroll.
                    LazyColumn(modifier = Modifier.fillMaxSize()) {
                        // Stable keys keep each row's state tied to its app when the list changes.
                        // A key must not repeat within `apps`, because LazyColumn rejects
                        // duplicate keys.
                        items(apps, key = { it.key }) { app ->
                            Text(
                                text = app.label,
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .pointerInput(app) {
                                        // Keyed on `app`, so the detector restarts with the
                                        // current app if a row is reused. A tap closes the overlay
                                        // before launching the app. A long press leaves the
                                        // overlay open and forwards the touch offset.
                                        detectTapGestures(
                                            onTap = {
                                                showDetails = false
                                                onAppClick(app)
                                            },
                                            onLongPress = { offset -> onAppLongClick(app, offset) }
                                        )
                                    }
                                    .padding(horizontal = dimens.spaceLg, vertical = dimens.spaceMd),
                                color = KoreTheme.colors.onBackground
                            )
                        }
                    }
                }
            }
        }
    }
}
