/*
 * Draws the launcher's own status bar in Compose and controls how the real system bars look and
 * whether the status bar is hidden. ApplyLauncherSystemBarPolicy applies icon appearance, bar
 * colors and status-bar visibility to the activity window each time its inputs change.
 * KoreLocalStatusBar and KoreStatusBarPreview both take their sizes from KoreStatusBarMetrics,
 * which come from the measured system top inset times a user scale, and both draw the battery
 * through KoreBatteryGlyph. Live battery and network state come from deviceStatusFlow, collected
 * by rememberDeviceStatus only while the lifecycle is at least STARTED; the clock ticks under the
 * same rule through rememberCurrentTime.
 */
package com.elmedor.korelauncher.ui.statusbar

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.BatteryManager
import android.os.Build
import android.text.format.DateFormat
import androidx.compose.foundation.background
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.statusBarsIgnoringVisibility
import androidx.compose.foundation.layout.displayCutout
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.data.AppInfo
import com.elmedor.korelauncher.data.settings.LauncherSettings
import com.elmedor.korelauncher.data.settings.StatusBarBatteryStyle
import com.elmedor.korelauncher.data.settings.StatusBarNotificationStyle
import com.elmedor.korelauncher.notif.NotifItem
import com.elmedor.korelauncher.notif.NotificationBadges
import com.elmedor.korelauncher.ui.theme.KoreTheme
import compose.icons.TablerIcons
import compose.icons.tablericons.Bolt
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.distinctUntilChanged

// The launcher's internal status bar and system-bar policy.

val KoreStatusBarHeight = 32.dp
/**
 * Static composition local whose value is 0.dp wherever no provider sets one.
 */
val LocalKoreStatusBarInset = staticCompositionLocalOf { 0.dp }
val KoreStatusBarEdgePadding = 16.dp

/**
 * Keyed on every parameter, so the effect runs again whenever any of them changes. The last call's
 * values stay on the window.
 */
@Composable
fun ApplyLauncherSystemBarPolicy(
    hideStatusBar: Boolean,
    lightBackground: Boolean?,
    lightNavigationBackground: Boolean? = lightBackground,
    navigationBarColor: Color = Color.Transparent,
) {
    val view = LocalView.current
    // The context may not be an Activity, as in a preview host; the effect then returns without
    // touching any window.
    val activity = view.context as? Activity

    LaunchedEffect(view, activity, hideStatusBar, lightBackground, lightNavigationBackground, navigationBarColor) {
        val window = activity?.window ?: return@LaunchedEffect
        val insetsController = WindowCompat.getInsetsController(window, view)
        val statusBars = WindowInsetsCompat.Type.statusBars()

        // A null background counts as false, the same as a dark background.
        insetsController.isAppearanceLightStatusBars = lightBackground == true
        insetsController.isAppearanceLightNavigationBars = lightNavigationBackground == true

        // From Q on, the system contrast scrim over both bars is switched off so the launcher
        // background shows through.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            window.isNavigationBarContrastEnforced = false
            window.isStatusBarContrastEnforced = false
        }

        // Below Q the bar colors are set directly. This is the only place navigationBarColor is
        // used, so it has no effect on Q and later.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            window.navigationBarColor = navigationBarColor.toArgb()
            window.statusBarColor = Color.Transparent.toArgb()
        }

        // When the status bar is hidden, a swipe shows it for a moment and it hides again without
        // the launcher having to act.
        insetsController.systemBarsBehavior =
            WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        if (hideStatusBar) insetsController.hide(statusBars) else insetsController.show(statusBars)
    }
}

/**
 * Shows the clock on the start side and notification, connectivity and battery indicators on the
 * end side. A gap of centerReservation is kept empty in the middle.
 */
@Composable
fun KoreLocalStatusBar(
    settings: LauncherSettings,
    apps: List<AppInfo>,
    foreground: Color,
    centerReservation: Dp,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    // Each call starts its own collection of battery and network state.
    val status = rememberDeviceStatus()
    val notifications by NotificationBadges.active.collectAsStateWithLifecycle()
    // Ticks every second when seconds are shown and every minute otherwise.
    val now = rememberCurrentTime(settings.statusBarShowSeconds)
    val locale = Locale.getDefault()
    val is24Hour = DateFormat.is24HourFormat(context)
    // Builds the same pattern as koreStatusBarTimePattern. For example, with the date on, seconds
    // off and a 12-hour clock, the pattern is "EEE d  h:mm a", which renders as "Tue 4  9:05 PM"
    // in an English locale.
    val timePattern = remember(settings.statusBarShowDate, settings.statusBarShowSeconds, is24Hour, locale) {
        buildString {
            if (settings.statusBarShowDate) append("EEE d  ")
            append(if (is24Hour) "HH:mm" else "h:mm")
            if (settings.statusBarShowSeconds) append(":ss")
            if (!is24Hour) append(" a")
        }
    }
    // The text is formatted again only when the tick, the pattern or the locale changes.
    val timeText = remember(now.value, timePattern, locale) {
        SimpleDateFormat(timePattern, locale).format(Date(now.value))
    }
    // distinctBy keeps the first AppInfo for each package, so the map lookup is stable even if the
    // list has duplicates.
    val appsByPackage = remember(apps) { apps.distinctBy { it.packageName }.associateBy { it.packageName } }
    // Shows one indicator per package and keeps that package's first notification, so the overflow
    // count below counts packages.
    val deduplicatedNotifications = remember(notifications) { notifications.distinctBy { it.packageName } }
    // This is true when the foreground is light. The chip and the text shadow then use a dark
    // tone, so the light text keeps its contrast.
    val isLightStatus = foreground.luminance() > 0.5f
    val chipContainer = if (isLightStatus) Color.Black.copy(alpha = 0.20f) else Color.White.copy(alpha = 0.26f)
    val textColor = if (isLightStatus) Color.Black else Color.White
    val metrics = rememberKoreStatusBarMetrics(settings.statusBarScale)

    // The opacity setting is clamped to 0..1 before use, so values outside that range stay valid.
    val baseModifier = modifier
        .fillMaxWidth()
        .height(metrics.height)
        .then(
            if (settings.statusBarBackground) {
                Modifier.background(
                    (if (isLightStatus) Color.Black else Color.White)
                        .copy(alpha = settings.statusBarBackgroundOpacity.coerceIn(0f, 1f)),
                )
            } else {
                Modifier
            },
        )
        // Pinned end-to-end: content must never slide under the camera cutout.
        .windowInsetsPadding(WindowInsets.safeDrawing.only(WindowInsetsSides.Horizontal))
        .padding(horizontal = KoreStatusBarEdgePadding)

    // Both clusters take weight 1f around the fixed spacer. They split the remaining width
    // equally, and the middle stays empty whatever the clock text length.
    Row(
        modifier = baseModifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Left cluster (clock / date / seconds) — hugs the start edge.
        Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.CenterStart) {
            // Long clock text is clipped on a single line rather than wrapped, so the bar height
            // stays fixed.
            Text(
                text = timeText,
                color = foreground,
                style = KoreTheme.typography.caption.merge(
                    TextStyle(
                        fontSize = metrics.fontSize,
                        shadow = Shadow(color = textColor.copy(alpha = 0.35f), blurRadius = 3f),
                    ),
                ),
                maxLines = 1,
                overflow = TextOverflow.Clip,
                modifier = Modifier
                    .clip(RoundedCornerShape(metrics.chipCorner))
                    .background(chipContainer)
                    .padding(horizontal = metrics.chipPaddingH, vertical = metrics.chipPaddingV),
            )
        }

        // Keeps the center of the bar free.
        Spacer(Modifier.width(centerReservation))

        // Right cluster: notification indicators, connectivity and battery.
        Row(
            modifier = Modifier.weight(1f),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Only indicators for packages with active notifications are drawn. An empty list
            // draws an empty Row.
            if (settings.statusBarShowNotifications) {
                NotificationIndicators(
                    notifications = deduplicatedNotifications,
                    apps = appsByPackage,
                    style = settings.statusBarNotificationStyle,
                    foreground = foreground,
                    metrics = metrics,
                    onOpen = { NotificationBadges.open(context, it) },
                )
                // The spacer is added only when at least one indicator exists, so the chip sits
                // flush at the end otherwise.
                if (deduplicatedNotifications.isNotEmpty()) Spacer(Modifier.width(metrics.itemSpacing))
            }

            // Groups connectivity and battery in one chip. Its horizontal padding is 0.85 of the
            // clock chip's padding.
            Row(
                modifier = Modifier
                    .clip(RoundedCornerShape(metrics.chipCorner))
                    .background(chipContainer)
                    .padding(horizontal = metrics.chipPaddingH * 0.85f, vertical = metrics.chipPaddingV),
                horizontalArrangement = Arrangement.spacedBy(metrics.itemSpacing),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The icon is always drawn when enabled. It is dimmed to 35% alpha when no network
                // with that transport exists.
                if (settings.statusBarShowWifi) {
                    Icon(
                        painter = painterResource(R.drawable.ic_kore_wifi),
                        contentDescription = null,
                        tint = foreground.copy(alpha = if (status.wifiAvailable) 1f else 0.35f),
                        modifier = Modifier.size(metrics.iconSize),
                    )
                }
                if (settings.statusBarShowCellular) {
                    Icon(
                        painter = painterResource(R.drawable.ic_kore_cellular),
                        contentDescription = null,
                        tint = foreground.copy(alpha = if (status.cellularAvailable) 1f else 0.35f),
                        modifier = Modifier.size(metrics.iconSize),
                    )
                }
                // The glyph is always shown. There is no setting that hides the battery.
                KoreBatteryGlyph(
                    percent = status.batteryPercent,
                    charging = status.charging,
                    style = settings.statusBarBatteryStyle,
                    color = foreground,
                    metrics = metrics,
                )
                // The percent text is skipped for styles that print the level inside the glyph, so
                // the number never appears twice.
                if (settings.statusBarShowBatteryPercent && !settings.statusBarBatteryStyle.printsLevelInside) {
                    Text(
                        text = "${status.batteryPercent}%",
                        color = foreground,
                        maxLines = 1,
                        style = KoreTheme.typography.caption.merge(TextStyle(fontSize = metrics.fontSize)),
                    )
                }
            }
        }
    }
}

/** Preview of the bar with a given battery style and battery snapshot. */
@Composable
fun KoreStatusBarPreview(
    settings: LauncherSettings,
    style: StatusBarBatteryStyle,
    battery: KoreBatterySnapshot,
    modifier: Modifier = Modifier,
    stripColor: Color = Color(0xFF101014),
    foreground: Color = Color.White,
) {
    // Uses the same metrics, clock format and glyph as the live bar. Connectivity is always drawn
    // at full tint, and the battery comes from the caller rather than from the device.
    val context = LocalContext.current
    val locale = Locale.getDefault()
    val is24Hour = DateFormat.is24HourFormat(context)
    val metrics = rememberKoreStatusBarMetrics(settings.statusBarScale)
    // Seconds are never shown here, so the preview ticks once a minute.
    val now = rememberCurrentTime(showSeconds = false)
    val pattern = remember(settings.statusBarShowDate, is24Hour, locale) {
        koreStatusBarTimePattern(settings.statusBarShowDate, showSeconds = false, is24Hour = is24Hour)
    }
    val timeText = remember(now.value, pattern, locale) {
        SimpleDateFormat(pattern, locale).format(Date(now.value))
    }

    // The strip corner is 34% of the bar height. At a 32dp height that is about 10.9dp.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(metrics.height * 0.34f))
            .background(stripColor)
            .height(metrics.height)
            .padding(horizontal = metrics.chipPaddingH),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = timeText,
            color = foreground,
            style = KoreTheme.typography.caption.merge(TextStyle(fontSize = metrics.fontSize)),
            maxLines = 1,
            overflow = TextOverflow.Clip,
        )
        // Takes all free width, so the icons are pushed to the end and no center gap is reserved.
        Spacer(Modifier.weight(1f))
        Row(
            horizontalArrangement = Arrangement.spacedBy(metrics.itemSpacing),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            if (settings.statusBarShowWifi) {
                Icon(
                    painter = painterResource(R.drawable.ic_kore_wifi),
                    contentDescription = null,
                    tint = foreground,
                    modifier = Modifier.size(metrics.iconSize),
                )
            }
            if (settings.statusBarShowCellular) {
                Icon(
                    painter = painterResource(R.drawable.ic_kore_cellular),
                    contentDescription = null,
                    tint = foreground,
                    modifier = Modifier.size(metrics.iconSize),
                )
            }
            // The style and snapshot come from the parameters, so a settings screen can show any
            // style at any level.
            KoreBatteryGlyph(
                percent = battery.percent,
                charging = battery.charging,
                style = style,
                color = foreground,
                metrics = metrics,
            )
            if (settings.statusBarShowBatteryPercent && !style.printsLevelInside) {
                Text(
                    text = "${battery.percent}%",
                    color = foreground,
                    maxLines = 1,
                    style = KoreTheme.typography.caption.merge(TextStyle(fontSize = metrics.fontSize)),
                )
            }
        }
    }
}

/**
 * Charging always takes the first color, whatever the level. When not charging, 10% or less gives
 * a second color, 11–20% a third, and above 20% the charging color again.
 */
fun koreBatteryChargeColor(percent: Int, charging: Boolean): Color = when {
    charging -> Color(0xFF34C759)
    percent <= 10 -> Color(0xFFFF3B30)
    percent <= 20 -> Color(0xFFFFCC00)
    else -> Color(0xFF34C759)
}

/**
 * The date part ends in two spaces to separate it from the time. The 12-hour form gets a trailing
 * " a" marker; the 24-hour form does not.
 */
fun koreStatusBarTimePattern(showDate: Boolean, showSeconds: Boolean, is24Hour: Boolean): String = buildString {
    if (showDate) append("EEE d  ")
    append(if (is24Hour) "HH:mm" else "h:mm")
    if (showSeconds) append(":ss")
    if (!is24Hour) append(" a")
}

/**
 * Draws up to a style-dependent number of tappable indicators, then a "+N" count for the rest.
 * Tapping an indicator passes that notification to onOpen.
 */
@Composable
private fun NotificationIndicators(
    notifications: List<NotifItem>,
    apps: Map<String, AppInfo>,
    style: StatusBarNotificationStyle,
    foreground: Color,
    metrics: KoreStatusBarMetrics,
    onOpen: (NotifItem) -> Unit,
) {
    // App icons are wider than dots, so the ICONS style allows fewer of them. For example, five
    // packages under ICONS show 2 icons and "+3".
    val limit = if (style == StatusBarNotificationStyle.ICONS) 2 else 4
    val visible = notifications.take(limit)
    Row(
        horizontalArrangement = Arrangement.spacedBy(metrics.itemSpacing * 0.8f),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        visible.forEach { notification ->
            val icon = apps[notification.packageName]?.icon
            // In the ICONS style, a package with no known app icon falls back to a dot, so the two
            // kinds of indicator can mix in one row.
            if (style == StatusBarNotificationStyle.ICONS && icon != null) {
                Image(
                    bitmap = icon,
                    contentDescription = notification.title,
                    contentScale = ContentScale.Fit,
                    modifier = Modifier
                        .size(metrics.iconSize * 1.07f)
                        .clip(RoundedCornerShape(metrics.iconSize * 0.26f))
                        .clickable { onOpen(notification) },
                )
            } else {
                // Each dot is a filled circle at 54% of the icon size, drawn in the foreground
                // color.
                Box(
                    modifier = Modifier
                        .size(metrics.iconSize * 0.54f)
                        .clip(RoundedCornerShape(50))
                        .background(foreground)
                        .clickable { onOpen(notification) },
                )
            }
        }
        // Compares against the number actually taken, so no count is shown when the list fits
        // within the limit.
        if (notifications.size > visible.size) {
            Text(
                text = "+${notifications.size - visible.size}",
                color = foreground,
                maxLines = 1,
                style = KoreTheme.typography.caption.merge(TextStyle(fontSize = metrics.fontSize)),
            )
        }
    }
}

/**
 * Draws the battery in one of five shapes, sized from metrics.batteryHeight. It may add a bolt
 * icon for charging and the level number for styles that print it inside.
 */
@Composable
fun KoreBatteryGlyph(
    percent: Int,
    charging: Boolean,
    style: StatusBarBatteryStyle,
    color: Color,
    metrics: KoreStatusBarMetrics,
    modifier: Modifier = Modifier,
) {
    // Clamped to 0..100, so out-of-range input cannot give a negative or overfull fill.
    val clamped = percent.coerceIn(0, 100)
    val fraction = clamped / 100f
    val height = metrics.batteryHeight
    // Width is a multiple of the glyph height. At a 13.44dp height, OUTLINE is about 28.9dp wide
    // and CIRCLE is 13.44dp square.
    val width = when (style) {
        StatusBarBatteryStyle.CIRCLE -> height
        StatusBarBatteryStyle.OUTLINE -> height * 2.15f
        StatusBarBatteryStyle.PILL -> height * 1.9f
        StatusBarBatteryStyle.FILLED, StatusBarBatteryStyle.SOLID -> height * 2.05f
    }
    // The track color is computed for every style, but only the bolt and the FILLED body use it.
    val trackColor = koreBatteryChargeColor(clamped, charging)
    // Only FILLED takes the charge color. SOLID and the other styles use the passed foreground
    // color.
    val fillColor = if (style == StatusBarBatteryStyle.FILLED) trackColor else color
    // The level number is dark on a bright fill and white otherwise, using a 0.35 luminance
    // cutoff.
    val levelTextColor = if (fillColor.luminance() > 0.35f) Color.Black.copy(alpha = 0.88f) else Color.White

    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(height * 0.10f),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Styles that print the level inside have no room for a bolt, so it is drawn outside,
        // before the glyph.
        if (charging && style.printsLevelInside) {
            Icon(
                imageVector = TablerIcons.Bolt,
                contentDescription = null,
                tint = trackColor,
                modifier = Modifier.size(height * 0.92f),
            )
        }
        Box(contentAlignment = Alignment.Center) {
            Canvas(modifier = Modifier.size(width, height)) {
                when (style) {
                    StatusBarBatteryStyle.OUTLINE -> {
                        // The glyph is 13 units tall. The body spans 25 units, and the cap ends at
                        // 28 units, which is 28/13 ≈ 2.15 of the height, the canvas width chosen
                        // above.
                        val unit = size.height / 13f
                        // The stroke is centered on its path, so the rect is inset by half the
                        // stroke to keep the outline inside the canvas. The stroke is never
                        // thinner than 1px.
                        val outline = (unit * 1f).coerceAtLeast(1f)
                        val bodyWidth = unit * 25f
                        drawRoundRect(
                            color = color.copy(alpha = 0.42f),
                            topLeft = Offset(outline / 2, outline / 2),
                            size = Size(bodyWidth - outline, size.height - outline),
                            cornerRadius = CornerRadius(4.3f * unit - outline / 2),
                            style = Stroke(outline),
                        )
                        // The fill sits 2 units inside each side of the body. At 50% it is (25 −
                        // 4) × 0.5 = 10.5 units wide.
                        val fillInset = unit * 2f
                        val fillInner = fillInset * 2f
                        drawRoundRect(
                            color = color,
                            topLeft = Offset(fillInset, fillInset),
                            size = Size(
                                ((bodyWidth - fillInner) * fraction).coerceAtLeast(0f),
                                size.height - fillInner,
                            ),
                            cornerRadius = CornerRadius(1.5f * unit),
                        )
                        // Terminal cap to the right of the body.
                        val capWidth = unit * 1.5f
                        // The cap is 4.5 units tall and centered vertically. It starts 1.5 units
                        // past the body edge.
                        val capHeight = unit * 4.5f
                        drawRoundRect(
                            color = color.copy(alpha = 0.42f),
                            topLeft = Offset(bodyWidth + capWidth, (size.height - capHeight) / 2f),
                            size = Size(capWidth, capHeight),
                            cornerRadius = CornerRadius(unit * 0.75f),
                        )
                    }
                    // The whole canvas is filled with one color. The level is conveyed only by the
                    // number printed on top.
                    StatusBarBatteryStyle.FILLED -> {
                        drawRoundRect(
                            color = fillColor,
                            cornerRadius = CornerRadius(size.height / 2f),
                        )
                    }
                    // A faint full-width track sits under an opaque level bar, both with fully
                    // round ends.
                    StatusBarBatteryStyle.PILL -> {
                        val radius = size.height / 2f
                        drawRoundRect(
                            color = color.copy(alpha = 0.25f),
                            cornerRadius = CornerRadius(radius),
                        )
                        // Never narrower than 60% of the height, so 0% still shows a small round
                        // nub instead of nothing.
                        val levelWidth = (size.width * fraction).coerceAtLeast(size.height * 0.6f)
                        drawRoundRect(
                            color = color,
                            size = Size(levelWidth, size.height),
                            cornerRadius = CornerRadius(size.height / 2f),
                        )
                    }
                    // Same idea as FILLED, but with less rounded corners and the foreground color
                    // instead of the charge color.
                    StatusBarBatteryStyle.SOLID -> {
                        drawRoundRect(
                            color = fillColor,
                            cornerRadius = CornerRadius(size.height * 0.32f),
                        )
                    }
                    StatusBarBatteryStyle.CIRCLE -> {
                        // The ring thickness is 15% of the height, with a 1.4px minimum so very
                        // small glyphs still show a ring.
                        val stroke = (size.height * 0.15f).coerceAtLeast(1.4f)
                        drawCircle(color = color.copy(alpha = 0.25f), style = Stroke(stroke))
                        // The arc starts at the top (−90°) and runs clockwise. For example, 75%
                        // gives a 270° sweep, ending at the nine o'clock position.
                        val sweep = 360f * fraction
                        drawArc(
                            color = color,
                            startAngle = -90f,
                            sweepAngle = sweep,
                            useCenter = false,
                            style = Stroke(width = stroke, cap = StrokeCap.Round),
                        )
                    }
                }
            }

            // The font size is 62% of the glyph height, clamped to 8..15sp. At a 13.44dp height it
            // is about 8.3sp.
            if (style.printsLevelInside) {
                Text(
                    text = clamped.toString(),
                    color = levelTextColor,
                    maxLines = 1,
                    style = KoreTheme.typography.caption.merge(
                        TextStyle(
                            fontSize = (height.value * 0.62f).coerceIn(8f, 15f).sp,
                            fontWeight = FontWeight.SemiBold,
                            letterSpacing = 0.sp,
                        ),
                    ),
                )
            } else if (charging) {
                // For the other styles the bolt is centered over the drawn glyph rather than
                // beside it.
                Icon(
                    imageVector = TablerIcons.Bolt,
                    contentDescription = null,
                    tint = color,
                    modifier = Modifier.size(height * 0.72f),
                )
            }
        }
    }
}

/**
 * Runs its own device-status collection and returns a new snapshot object only when the percent or
 * charging flag changes.
 */
@Composable
fun rememberKoreBatterySnapshot(): KoreBatterySnapshot {
    val status = rememberDeviceStatus()
    return remember(status.batteryPercent, status.charging) {
        KoreBatterySnapshot(status.batteryPercent, status.charging)
    }
}

/**
 * For example, a 24dp inset is raised to 28dp, then scaled by 1.2 to 33.6dp. A scale of 0.8 on
 * 28dp gives 22.4dp, which the final clamp raises to 26dp.
 */
@Composable
fun koreStatusBarHeight(scale: Float = 1f): Dp =
    (measuredSystemBarHeight().coerceIn(28.dp, 46.dp) * scale.coerceIn(0.8f, 1.6f))
        .coerceIn(26.dp, 66.dp)

/**
 * Each size is a fixed share of the height with its own clamp. At 32dp: font 14.72sp, icon
 * 16.64dp, battery 13.44dp, chip padding 7.04 × 3.2dp, corner 10.88dp, spacing 5.44dp.
 */
fun koreStatusBarMetrics(height: Dp): KoreStatusBarMetrics {
    val h = height.value
    return KoreStatusBarMetrics(
        height = height,
        fontSize = (h * 0.46f).coerceIn(13f, 20f).sp,
        iconSize = (h * 0.52f).coerceIn(16f, 26f).dp,
        batteryHeight = (h * 0.42f).coerceIn(12f, 21f).dp,
        chipPaddingH = (h * 0.22f).coerceIn(5f, 11f).dp,
        chipPaddingV = (h * 0.10f).coerceIn(2f, 6f).dp,
        chipCorner = (h * 0.34f).coerceIn(8f, 18f).dp,
        itemSpacing = (h * 0.17f).coerceIn(4f, 9f).dp,
    )
}

/**
 * Keyed on the height alone, so metrics are rebuilt only when the inset or the scale changes the
 * height.
 */
@Composable
fun rememberKoreStatusBarMetrics(scale: Float = 1f): KoreStatusBarMetrics {
    val height = koreStatusBarHeight(scale)
    return remember(height) { koreStatusBarMetrics(height) }
}

/**
 * Top inset reported for the system status bar (or display cutout), in dp.
 * Falls back to [KoreStatusBarHeight] when no inset is reported.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun measuredSystemBarHeight(): Dp {
    // Taking the maximum means a tall cutout still raises the height when the status bar itself is
    // hidden.
    val density = LocalDensity.current
    // Largest of the status-bar (ignoring visibility), status-bar and cutout top insets.
    val measuredPx = maxOf(
        WindowInsets.statusBarsIgnoringVisibility.getTop(density),
        WindowInsets.statusBars.getTop(density),
        WindowInsets.displayCutout.getTop(density),
    )
    // A zero reading, for example before insets are dispatched, gives the fixed default height.
    if (measuredPx <= 0) return KoreStatusBarHeight
    return with(density) { measuredPx.toDp() }
}

/**
 * Battery + connectivity as one cold flow: subscribes on collection, cleans up
 * on cancellation.
 */
private fun deviceStatusFlow(context: Context): Flow<DeviceStatus> = callbackFlow {
    // Battery broadcasts and network callbacks can arrive on different threads,
    // so the accumulated state is guarded by one lock.
    val lock = Any()
    // These hold 0 and false until the first battery intent or network refresh replaces them.
    var batteryPercent = 0
    var charging = false
    var connected = false
    var wifiAvailable = false
    var cellularAvailable = false

    // Sends a snapshot read under the lock, so a reading never mixes battery and network fields
    // from a half-done update. trySend does not suspend inside the lock.
    fun publish() = synchronized(lock) {
        trySend(DeviceStatus(batteryPercent, charging, connected, wifiAvailable, cellularAvailable))
    }

    // Ignores a null intent, which happens when registration returns no sticky broadcast.
    fun updateBattery(intent: Intent?) {
        if (intent == null) return
        // A missing level gives −1. The guard below then keeps the previous percent.
        val level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
        // The scale is at least 1, so a zero or negative scale cannot divide by zero. For example,
        // level 45 on scale 50 gives 90%.
        val scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100).coerceAtLeast(1)
        val status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN)
        val plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0)
        synchronized(lock) {
            if (level >= 0) {
                batteryPercent = (level * 100f / scale).toInt().coerceIn(0, 100)
            }
            // Counts as charging when any power source is plugged, or when the status reports
            // charging or full.
            charging = plugged != 0 ||
                status == BatteryManager.BATTERY_STATUS_CHARGING ||
                status == BatteryManager.BATTERY_STATUS_FULL
        }
        publish()
    }

    val batteryReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            updateBattery(intent)
        }
    }

    var batteryRegistered = false
    // A failed registration is swallowed. batteryRegistered then stays false, so the receiver is
    // not unregistered at close.
    runCatching {
        val filter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
        // From Tiramisu on, the receiver is registered as not exported, as that API level requires
        // a flag for it.
        val sticky = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(batteryReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            context.registerReceiver(batteryReceiver, filter)
        }
        batteryRegistered = true
        // The sticky battery broadcast is returned by registerReceiver; apply it right away.
        updateBattery(sticky)
    }

    // Can be null, in which case network fields stay false for the life of the flow.
    val connectivity: ConnectivityManager? = context.getSystemService(ConnectivityManager::class.java)

    // Reads every current network, not only the one named in the callback. Each refresh rebuilds
    // all three flags from scratch, and any failure counts as no networks.
    fun refreshNetworks() {
        val caps = runCatching {
            (connectivity?.allNetworks ?: emptyArray()).mapNotNull { connectivity?.getNetworkCapabilities(it) }
        }.getOrDefault(emptyList())
        synchronized(lock) {
            // A network counts if it reports either capability, so an unvalidated network with
            // internet access still counts as connected.
            connected = caps.any {
                it.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) ||
                    it.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            }
            wifiAvailable = caps.any { it.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) }
            cellularAvailable = caps.any { it.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) }
        }
        publish()
    }

    // All three callbacks do the same full refresh, so the order in which they arrive does not
    // matter.
    val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            refreshNetworks()
        }

        override fun onLost(network: Network) {
            refreshNetworks()
        }

        override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
            refreshNetworks()
        }
    }

    var networkRegistered = false
    // The refresh runs even if registration failed, so the first emission still reflects the
    // networks present at start.
    if (connectivity != null) {
        runCatching {
            connectivity.registerNetworkCallback(
                NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build(),
                networkCallback,
            )
            networkRegistered = true
        }
        refreshNetworks()
    } else {
        // With no connectivity service, this single publish makes sure collectors receive a first
        // value.
        publish()
    }

    // Runs when the collector is cancelled. Only what was registered is removed, and errors on
    // removal are ignored.
    awaitClose {
        if (batteryRegistered) {
            runCatching { context.unregisterReceiver(batteryReceiver) }
        }
        if (networkRegistered) {
            runCatching { connectivity?.unregisterNetworkCallback(networkCallback) }
        }
    }
}.distinctUntilChanged()

/**
 * Returns a default DeviceStatus until the first emission. Every return to STARTED builds a new
 * flow, which registers again and reads the sticky battery broadcast at once.
 */
@Composable
fun rememberDeviceStatus(): DeviceStatus {
    // The application context is used, so the registrations do not hold the activity.
    val context = LocalContext.current.applicationContext
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // Collects only while >= STARTED: subscription + receiver/callback teardown
    // happen automatically on stop/destroy.
    return produceState(DeviceStatus(), context, lifecycle) {
        lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
            deviceStatusFlow(context).collect { value = it }
        }
    }.value
}

/**
 * Starts at the current time. Each time the lifecycle reaches STARTED again, the loop restarts and
 * reports the current time right away.
 */
@Composable
private fun rememberCurrentTime(showSeconds: Boolean): State<Long> {
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // Ticks only while the lifecycle is >= STARTED and re-aligns to the minute or
    // second boundary on each tick, so the clock doesn't drift.
    return produceState(initialValue = System.currentTimeMillis(), showSeconds, lifecycle) {
        lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
            val step = if (showSeconds) 1_000L else 60_000L
            while (true) {
                val current = System.currentTimeMillis()
                value = current
                // Waits until the next whole step. For example, at 37.25 seconds past the minute
                // with a minute step, 60000 − 37250 = 22750ms remain.
                delay(step - current % step)
            }
        }
    }
}
