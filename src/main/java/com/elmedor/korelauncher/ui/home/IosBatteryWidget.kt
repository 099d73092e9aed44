/*
 * Shows the battery charge in two home-screen widgets: a horizontal bar filled in proportion to
 * the charge, and a tile with an icon, a large percentage and a label. Each widget polls the
 * battery state inside a produceState coroutine by reading the sticky ACTION_BATTERY_CHANGED
 * broadcast, then sleeps and repeats. When LocalNativeWidgetPreview is true, both widgets show a
 * fixed 76% and skip polling. The polled value drives recomposition. The colors and layout are
 * derived from that value.
 */
package com.elmedor.korelauncher.ui.home

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.ui.theme.KoreTheme
import compose.icons.TablerIcons
import compose.icons.tablericons.BatteryCharging
import compose.icons.tablericons.Bolt
import kotlinx.coroutines.delay

@Composable
fun BatteryBarWidget(modifier: Modifier = Modifier) {
    val dimens = KoreTheme.dimens
    val context = LocalContext.current
    val preview = LocalNativeWidgetPreview.current
    // The state holds the pair (percent, charging). It is keyed on preview, so the polling
    // coroutine restarts if the preview flag changes. Until the first read, the widget shows 100
    // and not charging.
    val state by produceState(
        initialValue = if (preview) 76 to true else 100 to false,
        key1 = preview,
    ) {
        // Preview mode sets a fixed value and returns, so no broadcast is ever read.
        if (preview) { value = 76 to true; return@produceState }
        while (true) {
            // Passing a null receiver returns the current sticky battery intent without
            // registering anything. The result can be null, and the -1 defaults below cover that
            // case.
            val intent = context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
            val level = intent?.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) ?: -1
            val scale = intent?.getIntExtra(BatteryManager.EXTRA_SCALE, -1) ?: -1
            val status = intent?.getIntExtra(BatteryManager.EXTRA_STATUS, -1) ?: -1
            // If level or scale is missing, the previous percentage is kept. Otherwise integer
            // division truncates the result: level 38 and scale 50 give 76.
            val pct = if (level < 0 || scale <= 0) value.first else (level * 100 / scale)
            // A full battery counts as charging, so the bolt stays visible once the battery is
            // full.
            value = pct to (status == BatteryManager.BATTERY_STATUS_CHARGING ||
                status == BatteryManager.BATTERY_STATUS_FULL)
            // The loop only ends when produceState's coroutine is cancelled, which happens when
            // the composable leaves composition.
            delay(15_000L)
        }
    }
    val (pct, charging) = state
    // Below 15 uses the first color, 15 to 29 the second, and 30 or more the third. For example,
    // 14 maps to the first color and 30 to the third.
    val fill = when {
        pct < 15 -> Color(0xFFFF453A); pct < 30 -> Color(0xFFFF9F0A); else -> Color(0xFF34C759)
    }
    val shape = RoundedCornerShape(dimens.radiusXl)
    // Only the left corners match the outer radius. The right edge of the fill stays nearly
    // square, so it reads as a level mark.
    val fillShape = RoundedCornerShape(
        topStart = dimens.radiusXl, bottomStart = dimens.radiusXl,
        topEnd = 4.dp, bottomEnd = 4.dp
    )
    // The inner fill width is clamped to at least 2%, so 0% still shows a sliver. 76% gives a
    // width fraction of 0.76.
    Box(
        modifier = modifier
            .clip(shape)
            .nativeWidgetMaterial(shape, tintAlpha = 0.4f),
        contentAlignment = Alignment.CenterStart,
    ) {
        // Fill from the left, proportional to the charge level.
        Box(
            modifier = Modifier
                .fillMaxHeight()
                .fillMaxWidth((pct / 100f).coerceIn(0.02f, 1f))
                .clip(fillShape)
                .background(fill.copy(alpha = 0.9f)),
        )
        // The Row is declared after the fill, so its content draws on top of the fill.
        Row(
            modifier = Modifier.fillMaxSize().padding(horizontal = dimens.spaceMd),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Center,
        ) {
            // The bolt appears only when the charging flag from the polled state is true.
            if (charging) {
                Icon(TablerIcons.Bolt, null,
                    modifier = Modifier.size(20.dp).padding(end = 4.dp), tint = Color.White)
            }
            Text(
                "$pct%", color = Color.White, fontSize = 24.sp, fontWeight = FontWeight.Bold,
                style = TextStyle(shadow = Shadow(Color.Black.copy(alpha = 0.35f), Offset(0f, 1f), 3f)),
            )
        }
    }
}

/** iOS-style battery widget: battery charging icon, big percentage, label. */
@Composable
fun IosBatteryWidget(modifier: Modifier = Modifier) {
    val colors = KoreTheme.colors
    val dimens = KoreTheme.dimens
    val context = LocalContext.current
    val preview = LocalNativeWidgetPreview.current
    // Polls the same way as the bar widget but every 30 seconds, and tracks the percentage only,
    // not the charging status.
    val pct by produceState(initialValue = if (preview) 76 else 100, key1 = preview) {
        if (preview) { value = 76; return@produceState }
        while (true) {
            val intent = context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
            val level = intent?.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) ?: -1
            val scale = intent?.getIntExtra(BatteryManager.EXTRA_SCALE, -1) ?: -1
            // Keeps the last value when level or scale is invalid.
            value = if (level < 0 || scale <= 0) value else (level * 100 / scale)
            delay(30_000L)
        }
    }
    val shape = RoundedCornerShape(dimens.radiusXl)
    Column(
        modifier = modifier
            .clip(shape)
            .nativeWidgetMaterial(shape, tintAlpha = 0.4f)
            .padding(dimens.spaceLg),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The charging icon is always shown, whatever the actual charging status.
        Icon(TablerIcons.BatteryCharging, contentDescription = null,
            modifier = Modifier.size(34.dp), tint = Color(0xFF34C759))
        // The weighted spacer takes all free height, pushing the percentage and label to the
        // bottom.
        Spacer(Modifier.weight(1f))
        Text("$pct%", color = colors.onBackground, fontSize = 34.sp, fontWeight = FontWeight.Bold)
        Text(stringResource(R.string.search_setting_battery), color = colors.onSurfaceMuted,
            style = KoreTheme.typography.label)
    }
}
