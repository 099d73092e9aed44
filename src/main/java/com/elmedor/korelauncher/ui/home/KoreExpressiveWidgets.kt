/*
 * The Kore search, device-status and expressive widgets: two search bars that open the
 * launcher's search, the battery/Bluetooth status pair, the battery gauge, the note pad and the
 * quick controls. They read the device as the other native widgets do (the sticky battery
 * broadcast, the Bluetooth and Wi-Fi adapters, the torch callback), keep the note in the same
 * store the notes widget reads, and take no taps in previews.
 */
package com.elmedor.korelauncher.ui.home

import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.camera2.CameraManager
import android.net.wifi.WifiManager
import android.os.BatteryManager
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.ui.home.widgets.Gauge
import com.elmedor.korelauncher.ui.home.widgets.batteryState
import com.elmedor.korelauncher.ui.home.widgets.openSettings
import com.elmedor.korelauncher.ui.home.widgets.rememberPolled
import com.elmedor.korelauncher.ui.home.widgets.toggleTorch
import com.elmedor.korelauncher.ui.theme.KoreTheme
import compose.icons.TablerIcons
import compose.icons.tablericons.Battery
import compose.icons.tablericons.BatteryCharging
import compose.icons.tablericons.Bluetooth
import compose.icons.tablericons.BluetoothOff
import compose.icons.tablericons.Bolt
import compose.icons.tablericons.Bulb
import compose.icons.tablericons.Note
import compose.icons.tablericons.Search
import compose.icons.tablericons.Wifi
import compose.icons.tablericons.WifiOff

/** The file and key of the home's note, shared with NativeNotesWidget. */
private const val NOTES_PREFS = "native_widget_notes"
private const val NOTE_KEY = "note"

/** Text and icon colour on the native material: white on colour, the theme's ink on glass. */
@Composable
private fun widgetForeground(): Color =
    if (nativeWidgetsUseColor()) Color.White else KoreTheme.colors.onBackground

/** A search pill that opens the launcher's search; [expressive] fills it with the accent. */
@Composable
private fun SearchPill(expressive: Boolean, modifier: Modifier) {
    val actions = LocalNativeWidgetActions.current
    val preview = LocalNativeWidgetPreview.current
    val colors = KoreTheme.colors
    val shape = RoundedCornerShape(50)
    val foreground = if (expressive) colors.onAccent else widgetForeground()
    Row(
        modifier
            .clip(shape)
            .then(if (expressive) Modifier.background(colors.accent) else Modifier.nativeWidgetMaterial(shape, tintAlpha = 0.42f))
            .clickable(enabled = !preview) { actions.onOpenSearch() }
            .padding(horizontal = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The expressive pill sets the glyph in a round badge; the plain one shows it bare.
        Box(
            Modifier
                .size(if (expressive) 40.dp else 32.dp)
                .clip(CircleShape)
                .background(if (expressive) foreground.copy(alpha = 0.18f) else Color.Transparent),
            contentAlignment = Alignment.Center,
        ) {
            Icon(TablerIcons.Search, null, Modifier.size(20.dp), tint = foreground)
        }
        Text(
            stringResource(R.string.nw_search_hint),
            modifier = Modifier.padding(start = 10.dp),
            color = if (expressive) foreground else foreground.copy(alpha = 0.7f),
            fontSize = if (expressive) 18.sp else 15.sp,
            fontWeight = if (expressive) FontWeight.Bold else FontWeight.Medium,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/** **Search** (4×1): a glass search bar; a tap opens the launcher's search. */
@Composable
fun KoreSearchWidget(modifier: Modifier = Modifier) = SearchPill(expressive = false, modifier)

/** **Search (expressive)** (4×1): the accent-filled search bar; a tap opens the launcher's search. */
@Composable
fun KoreExpressiveSearchWidget(modifier: Modifier = Modifier) = SearchPill(expressive = true, modifier)

/** Reads the battery from its sticky broadcast and whether Bluetooth is on (null without an adapter). */
private fun readDeviceStatus(context: Context): DeviceStatusSnapshot {
    val battery = context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
    val level = battery?.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) ?: -1
    val scale = battery?.getIntExtra(BatteryManager.EXTRA_SCALE, -1) ?: -1
    val status = battery?.getIntExtra(BatteryManager.EXTRA_STATUS, -1) ?: -1
    return DeviceStatusSnapshot(
        batteryPercent = if (level < 0 || scale <= 0) 0 else level * 100 / scale,
        charging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL,
        bluetoothEnabled = runCatching {
            context.getSystemService(BluetoothManager::class.java)?.adapter?.isEnabled
        }.getOrNull(),
    )
}

/** **Device status** (2×2): the phone's battery and the Bluetooth state side by side. */
@Composable
fun KoreDeviceStatusWidget(modifier: Modifier = Modifier) {
    val context = LocalContext.current
    val preview = LocalNativeWidgetPreview.current
    val snapshot = if (preview) {
        DeviceStatusSnapshot(76, true, true)
    } else {
        rememberPolled(remember(context) { readDeviceStatus(context) }, 15_000L, arrayOf(context)) {
            readDeviceStatus(context)
        }
    }
    val foreground = widgetForeground()
    val bluetoothOn = snapshot.bluetoothEnabled == true
    Row(
        modifier.expressiveCard(12.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        StatusTile(
            if (snapshot.charging) TablerIcons.BatteryCharging else TablerIcons.Battery,
            "${snapshot.batteryPercent}%",
            stringResource(R.string.nw_device_battery),
            foreground,
            { openSettings(context, Intent.ACTION_POWER_USAGE_SUMMARY) },
            Modifier.weight(1f).fillMaxHeight(),
        )
        StatusTile(
            if (bluetoothOn) TablerIcons.Bluetooth else TablerIcons.BluetoothOff,
            stringResource(if (bluetoothOn) R.string.nw_status_on else R.string.kore_icon_off),
            stringResource(R.string.nw_bluetooth),
            foreground,
            { openSettings(context, Settings.ACTION_BLUETOOTH_SETTINGS) },
            Modifier.weight(1f).fillMaxHeight(),
        )
    }
}

/** One status tile: icon on top, value and label at the bottom; a tap opens its settings. */
@Composable
private fun StatusTile(
    icon: ImageVector,
    value: String,
    label: String,
    foreground: Color,
    onClick: () -> Unit,
    modifier: Modifier,
) {
    val preview = LocalNativeWidgetPreview.current
    StaticStatusTile(icon, value, label, foreground, modifier.clip(RoundedCornerShape(20.dp)).clickable(enabled = !preview, onClick = onClick))
}

/** **Battery (expressive)** (2×2): the charge as an arc gauge, the percent and a bolt while charging. */
@Composable
fun KoreExpressiveBatteryWidget(modifier: Modifier = Modifier) {
    val context = LocalContext.current
    val battery = batteryState(context)
    val level = battery.level
    // The same steps as the battery bar: red under 15, orange under 30, green from 30.
    val arc = when {
        level == null -> KoreTheme.colors.onSurfaceMuted
        level < 15 -> Color(0xFFFF453A)
        level < 30 -> Color(0xFFFF9F0A)
        else -> Color(0xFF34C759)
    }
    val foreground = widgetForeground()
    Column(
        modifier.expressiveCard(14.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Gauge(
            fraction = (level ?: 0) / 100f,
            track = foreground.copy(alpha = 0.14f),
            arc = listOf(arc),
            modifier = Modifier.weight(1f).fillMaxWidth(),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                if (battery.charging) Icon(TablerIcons.Bolt, null, Modifier.size(20.dp), tint = arc)
                Text(level?.let { "$it%" } ?: "--", color = foreground, fontSize = 30.sp, fontWeight = FontWeight.Black)
            }
        }
        Text(stringResource(R.string.search_setting_battery), color = foreground.copy(alpha = 0.65f), fontSize = 12.sp, maxLines = 1)
    }
}

/**
 * **Notes (expressive)** (2×2): a note pad typed into in place. Every change is written to the
 * home's note store, the one the notes widget reads, so both show the same note.
 */
@Composable
fun KoreExpressiveNotesWidget(modifier: Modifier = Modifier) {
    val context = LocalContext.current
    val preview = LocalNativeWidgetPreview.current
    val prefs = remember(context) { context.getSharedPreferences(NOTES_PREFS, Context.MODE_PRIVATE) }
    var note by remember(prefs) { mutableStateOf(prefs.getString(NOTE_KEY, "") ?: "") }
    val colors = KoreTheme.colors
    val foreground = widgetForeground()
    Column(modifier.expressiveCard(14.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(TablerIcons.Note, null, Modifier.size(20.dp), tint = Color(0xFFFFD60A))
            Text(
                stringResource(R.string.nw_notes),
                modifier = Modifier.padding(start = 6.dp),
                color = foreground.copy(alpha = 0.7f),
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
            )
        }
        val style = TextStyle(color = foreground, fontSize = 16.sp, fontWeight = FontWeight.Medium)
        Box(Modifier.weight(1f).fillMaxWidth().padding(top = 8.dp)) {
            BasicTextField(
                value = note,
                onValueChange = {
                    note = it
                    prefs.edit().putString(NOTE_KEY, it).apply()
                },
                modifier = Modifier.fillMaxSize(),
                enabled = !preview,
                textStyle = style,
                cursorBrush = SolidColor(colors.accent),
            )
            if (note.isEmpty()) Text(stringResource(R.string.nw_notes_hint), style = style.copy(color = foreground.copy(alpha = 0.45f)))
        }
    }
}

/** Whether Wi-Fi and Bluetooth are on, as the adapters report; false when unknown. */
private fun readRadios(context: Context): Pair<Boolean, Boolean> {
    val wifi = runCatching { context.getSystemService(WifiManager::class.java)?.isWifiEnabled == true }.getOrDefault(false)
    val bluetooth = runCatching { context.getSystemService(BluetoothManager::class.java)?.adapter?.isEnabled == true }.getOrDefault(false)
    return wifi to bluetooth
}

/**
 * **Quick controls** (2×2): torch, Wi-Fi, Bluetooth and search. The torch switches in place and
 * follows the system torch; Wi-Fi and Bluetooth show their state and open their settings.
 */
@Composable
fun KoreExpressiveControlsWidget(modifier: Modifier = Modifier) {
    val context = LocalContext.current
    val preview = LocalNativeWidgetPreview.current
    val actions = LocalNativeWidgetActions.current
    var torch by remember { mutableStateOf(false) }
    DisposableEffect(context, preview) {
        val manager = context.getSystemService(CameraManager::class.java)
        val callback = object : CameraManager.TorchCallback() {
            override fun onTorchModeChanged(cameraId: String, enabled: Boolean) {
                torch = enabled
            }
        }
        // The callback also reports a torch switched elsewhere, so the tile follows the system.
        if (!preview) runCatching { manager?.registerTorchCallback(callback, Handler(Looper.getMainLooper())) }
        onDispose { runCatching { manager?.unregisterTorchCallback(callback) } }
    }
    val (wifi, bluetooth) = if (preview) {
        true to true
    } else {
        rememberPolled(remember(context) { readRadios(context) }, 5_000L, arrayOf(context)) { readRadios(context) }
    }
    val tiles = listOf(
        ControlTile(TablerIcons.Bulb, R.string.nwx_torch, torch) { torch = toggleTorch(context, !torch) },
        ControlTile(if (wifi) TablerIcons.Wifi else TablerIcons.WifiOff, R.string.nwx_wifi, wifi) {
            openSettings(context, Settings.ACTION_WIFI_SETTINGS)
        },
        ControlTile(if (bluetooth) TablerIcons.Bluetooth else TablerIcons.BluetoothOff, R.string.nwx_bluetooth, bluetooth) {
            openSettings(context, Settings.ACTION_BLUETOOTH_SETTINGS)
        },
        ControlTile(TablerIcons.Search, R.string.nw_search, false) { actions.onOpenSearch() },
    )
    val colors = KoreTheme.colors
    val foreground = widgetForeground()
    Column(
        modifier.expressiveCard(10.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        tiles.chunked(2).forEach { row ->
            Row(Modifier.weight(1f).fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                row.forEach { tile ->
                    // An active tile takes the accent; the others a faint wash of the ink.
                    val ink = if (tile.active) colors.onAccent else foreground
                    Column(
                        Modifier
                            .weight(1f)
                            .fillMaxHeight()
                            .clip(RoundedCornerShape(22.dp))
                            .background(if (tile.active) colors.accent else foreground.copy(alpha = 0.12f))
                            .clickable(enabled = !preview, onClick = tile.onClick)
                            .padding(10.dp),
                        verticalArrangement = Arrangement.SpaceBetween,
                    ) {
                        Icon(tile.icon, null, Modifier.size(22.dp), tint = ink)
                        Text(stringResource(tile.label), color = ink, fontSize = 12.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    }
                }
            }
        }
    }
}

/** One quick-control tile: its glyph, label, whether it is on, and its tap. */
private class ControlTile(val icon: ImageVector, val label: Int, val active: Boolean, val onClick: () -> Unit)

/** The expressive widgets' card: the large rounded shape in the widget material, padded by [padding]. */
@Composable
private fun Modifier.expressiveCard(padding: Dp): Modifier {
    val shape = RoundedCornerShape(KoreTheme.dimens.radiusXl)
    return clip(shape).nativeWidgetMaterial(shape, tintAlpha = 0.42f).padding(padding)
}
