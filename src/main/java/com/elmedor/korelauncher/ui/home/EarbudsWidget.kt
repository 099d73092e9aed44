/*
 * Renders a home-screen tile that shows whether Bluetooth earbuds are connected, with the device
 * name and battery percent when they can be read. EarbudsWidget holds the permission state. Once
 * BLUETOOTH_CONNECT is held, an effect obtains an A2DP profile proxy and registers a broadcast
 * receiver; both bump a tick counter. The tick and the proxy are keys of a produceState loop,
 * which re-reads through readEarbuds on each change and also polls every 12 seconds. Tapping opens
 * Bluetooth enable or settings through openBluetoothControl, asking for the permission first if
 * needed. Preview mode shows fixed sample data and touches no Bluetooth API.
 */
package com.elmedor.korelauncher.ui.home

import android.Manifest
import android.bluetooth.BluetoothA2dp
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.ui.theme.KoreTheme
import kotlinx.coroutines.delay

/** Connection, name and battery of the earbuds shown by [EarbudsWidget]. */
private data class EarbudsState(val connected: Boolean, val name: String?, val battery: Int?)

@Composable
fun EarbudsWidget(modifier: Modifier = Modifier) {
    val colors = KoreTheme.colors
    val dimens = KoreTheme.dimens
    val context = LocalContext.current
    val preview = LocalNativeWidgetPreview.current
    val adapter = remember {
        (context.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager)?.adapter
    }
    /**
     * The runtime BLUETOOTH_CONNECT permission exists only from API 31 (S), so older releases
     * never ask, and preview never asks either.
     */
    val needsPerm = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !preview

    /**
     * The grant is checked once per preview value. After that it changes only through the
     * permission launcher's result.
     */
    val hasPerm = remember(preview) {
        mutableStateOf(
            preview || !needsPerm || ContextCompat.checkSelfPermission(
                context, Manifest.permission.BLUETOOTH_CONNECT,
            ) == PackageManager.PERMISSION_GRANTED,
        )
    }
    /**
     * On a grant, Bluetooth control opens at once, so the tap that asked for permission still ends
     * in settings. The new hasPerm value also restarts the effect and the state producer below.
     */
    val permLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission(),
    ) { granted ->
        hasPerm.value = granted
        if (granted) openBluetoothControl(context, adapter)
    }

    // A2DP profile proxy; a tick re-runs the read when a paired headset
    // connects / disconnects.
    val proxyHolder = remember { mutableStateOf<BluetoothProfile?>(null) }
    /**
     * Only changes to this counter matter, not its value: as a produceState key, each increment
     * restarts the read loop at once.
     */
    val tick = remember { mutableStateOf(0) }

    /**
     * Keyed on permission, adapter and preview, so nothing is registered until permission is
     * granted. Any key change tears down and re-registers.
     */
    DisposableEffect(hasPerm.value, adapter, preview) {
        if (preview || adapter == null || !hasPerm.value) {
            onDispose { }
        } else {
            val listener = object : BluetoothProfile.ServiceListener {
                // Storing the proxy changes the proxyHolder key, which already restarts the
                // reader. The tick increment forces a read as well.
                override fun onServiceConnected(profile: Int, proxy: BluetoothProfile) {
                    proxyHolder.value = proxy
                    tick.value++
                }
                // With no proxy, readEarbuds can still report a connection but yields no name or
                // battery.
                override fun onServiceDisconnected(profile: Int) { proxyHolder.value = null }
            }
            // A failed proxy request is ignored and proxyHolder stays null.
            runCatching {
                adapter.getProfileProxy(context, listener, BluetoothProfile.A2DP)
            }
            val receiver = object : BroadcastReceiver() {
                // The intent's contents are not inspected. Any of the filtered actions just
                // triggers a fresh read.
                override fun onReceive(c: Context, i: Intent) { tick.value++ }
            }
            val filter = IntentFilter().apply {
                addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)
                addAction(BluetoothDevice.ACTION_ACL_CONNECTED)
                addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED)
                addAction(ACTION_BATTERY_LEVEL_CHANGED)
            }
            runCatching {
                // From API 33 (TIRAMISU) a runtime receiver must declare whether it is exported.
                // It is exported so that it receives the system Bluetooth broadcasts.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED)
                } else {
                    context.registerReceiver(receiver, filter)
                }
            }
            // Dispose undoes both registrations. Nulling the holder keeps a closed proxy from
            // being used by the next read.
            onDispose {
                runCatching { context.unregisterReceiver(receiver) }
                runCatching { proxyHolder.value?.let { adapter.closeProfileProxy(BluetoothProfile.A2DP, it) } }
                proxyHolder.value = null
            }
        }
    }

    /**
     * Any change in these keys cancels the running loop and starts a new one. So a broadcast or a
     * proxy arrival gives an immediate read, and the 12-second polling then resumes from that
     * point.
     */
    val state by produceState(
        if (preview) EarbudsState(true, "Kore Buds", 82) else EarbudsState(false, null, null),
        hasPerm.value, adapter, proxyHolder.value, tick.value, preview,
    ) {
        if (preview) { value = EarbudsState(true, "Kore Buds", 82); return@produceState }
        while (true) {
            // Any exception from the read shows as disconnected rather than crashing the loop.
            value = if (hasPerm.value && adapter != null) {
                runCatching { readEarbuds(adapter, proxyHolder.value) }
                    .getOrElse { EarbudsState(false, null, null) }
            } else {
                EarbudsState(false, null, null)
            }
            // Polling catches changes that arrive without a broadcast, such as a battery drift.
            delay(12_000)
        }
    }

    val shape = RoundedCornerShape(dimens.radiusXl)
    Column(
        modifier = modifier
            .clip(shape)
            .nativeWidgetMaterial(shape, tintAlpha = 0.40f)
            .clickable(enabled = !preview) {
                when {
                    // Below API 31, or once granted, the tap goes straight to Bluetooth control.
                    // Otherwise it only requests the permission, and the launcher callback opens
                    // control.
                    !needsPerm || hasPerm.value -> openBluetoothControl(context, adapter)
                    else -> permLauncher.launch(Manifest.permission.BLUETOOTH_CONNECT)
                }
            }
            .padding(dimens.spaceMd),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Image(
            painter = painterResource(R.drawable.ear_buds),
            contentDescription = stringResource(R.string.nw_earbuds),
            modifier = Modifier.size(if (state.connected) 132.dp else 168.dp),
            contentScale = ContentScale.Fit,
        )
        Spacer(Modifier.size(dimens.spaceSm))
        if (state.connected) {
            Text(
                text = state.name ?: stringResource(R.string.nw_earbuds),
                color = colors.onBackground,
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
            // A known battery shows as a green percent, for example "82%". When the battery is
            // unknown, a generic connected label shows instead.
            state.battery?.let { pct ->
                Text(
                    text = "$pct%",
                    color = Color(0xFF34C759),
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold,
                )
            } ?: Text(
                text = stringResource(R.string.earbuds_connected),
                color = colors.onSurfaceMuted,
                style = KoreTheme.typography.label,
            )
        } else {
            Text(
                text = stringResource(R.string.earbuds_connect),
                color = colors.onBackground,
                fontSize = 17.sp,
                fontWeight = FontWeight.SemiBold,
            )
        }
    }
}

/**
 * Action string for the battery-level broadcast, kept as a literal here and added to the
 * receiver's filter.
 */
private const val ACTION_BATTERY_LEVEL_CHANGED = "android.bluetooth.device.action.BATTERY_LEVEL_CHANGED"

/** Battery percent via the hidden BluetoothDevice.getBatteryLevel. */
private fun batteryLevelOf(device: BluetoothDevice): Int? =
    runCatching {
        // Looked up by reflection. A failed lookup, a non-Int result or a value outside 0..100
        // gives null.
        val m = device.javaClass.getMethod("getBatteryLevel")
        (m.invoke(device) as? Int)?.takeIf { it in 0..100 }
    }.getOrNull()

/**
 * A present but disabled adapter gets the system enable request. A null adapter or an enabled one
 * goes to Bluetooth settings.
 */
private fun openBluetoothControl(context: Context, adapter: BluetoothAdapter?) {
    val action = if (adapter != null && !adapter.isEnabled) {
        BluetoothAdapter.ACTION_REQUEST_ENABLE
    } else {
        Settings.ACTION_BLUETOOTH_SETTINGS
    }
    val launched = runCatching {
        context.startActivity(Intent(action).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }.isSuccess
    // Settings is tried as a fallback only when the enable request could not launch. A failed
    // settings launch is left as is.
    if (!launched && action != Settings.ACTION_BLUETOOTH_SETTINGS) {
        runCatching {
            context.startActivity(
                Intent(Settings.ACTION_BLUETOOTH_SETTINGS)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
            )
        }
    }
}

/**
 * The Bluetooth calls here need BLUETOOTH_CONNECT. The widget calls this only while hasPerm is
 * true.
 */
@Suppress("MissingPermission")
private fun readEarbuds(adapter: BluetoothAdapter, proxy: BluetoothProfile?): EarbudsState {
    // Each profile check treats an exception as not connected.
    val a2dpConnected = runCatching {
        adapter.getProfileConnectionState(BluetoothProfile.A2DP) ==
            BluetoothProfile.STATE_CONNECTED
    }.getOrDefault(false)
    val headsetConnected = runCatching {
        adapter.getProfileConnectionState(BluetoothProfile.HEADSET) ==
            BluetoothProfile.STATE_CONNECTED
    }.getOrDefault(false)

    // Only when neither A2DP nor HEADSET reports connected does the state become disconnected.
    if (!a2dpConnected && !headsetConnected) {
        return EarbudsState(connected = false, name = null, battery = null)
    }
    // Name and battery come from the first device connected through the A2DP proxy.
    val device = runCatching { proxy?.connectedDevices?.firstOrNull() }.getOrNull()
    // A HEADSET-only connection still counts as connected, but with no A2DP device the name and
    // battery stay null. The widget then falls back to its generic name and connected label.
    return EarbudsState(
        connected = true,
        name = device?.let { runCatching { it.name }.getOrNull() },
        battery = device?.let(::batteryLevelOf),
    )
}
