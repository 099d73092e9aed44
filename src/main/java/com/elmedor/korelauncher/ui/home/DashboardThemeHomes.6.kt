package com.elmedor.korelauncher.ui.home

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.data.settings.ProfileCard
import java.util.Locale

/**
 * Binary units: 8,589,934,592 bytes gives 8.0.
 */
private fun bytesToGb(bytes: Long): Float =
    bytes.toFloat() / (1024f * 1024f * 1024f)

/**
 * Locale.US keeps a dot as the decimal separator on every device.
 */
private fun gb(value: Float): String = String.format(Locale.US, "%.1fGB", value)

@Composable
private fun dashGreeting(date: java.util.Date): String {
    val hour = remember(date) {
        // The hour runs 0..23. Hours 22 through 4 fall to the night greeting.
        java.util.Calendar.getInstance().apply { time = date }.get(java.util.Calendar.HOUR_OF_DAY)
    }
    return stringResource(
        when (hour) {
            in 5..11 -> R.string.dash_good_morning
            in 12..16 -> R.string.dash_good_afternoon
            in 17..21 -> R.string.dash_good_evening
            else -> R.string.dash_good_night
        }
    )
}

@Composable
private fun rememberDashClock(): java.util.Date {
    val now = remember { mutableStateOf(java.util.Date()) }
    LaunchedEffect(Unit) {
        while (true) {
            now.value = java.util.Date()
            // Wait until the start of the next minute.
            val ms = 60_000L - (System.currentTimeMillis() % 60_000L)
            kotlinx.coroutines.delay(ms)
        }
    }
    return now.value
}

@Composable
private fun rememberDeviceSnapshot(date: java.util.Date): DeviceSnapshot {
    val context = LocalContext.current
    // The snapshot is re-read each time the clock ticks, about once a minute, not on every
    // recomposition.
    return remember(date) { readDeviceSnapshot(context) }
}

private fun readDeviceSnapshot(context: android.content.Context): DeviceSnapshot {
    val batteryFromSystem = runCatching {
        val bm = context.getSystemService(android.content.Context.BATTERY_SERVICE) as? android.os.BatteryManager
        bm?.getIntProperty(android.os.BatteryManager.BATTERY_PROPERTY_CAPACITY)
            ?.takeIf { it in 0..100 }
    }.getOrNull()

    val (ramUsed, ramTotal) = runCatching {
        val am = context.getSystemService(android.content.Context.ACTIVITY_SERVICE) as android.app.ActivityManager
        val mi = android.app.ActivityManager.MemoryInfo()
        am.getMemoryInfo(mi)
        val total = mi.totalMem
        val free = mi.availMem
        bytesToGb(total - free) to bytesToGb(total)
    }.getOrDefault(0f to 0f)

    val (storageUsed, storageTotal) = runCatching {
        val stat = android.os.StatFs(android.os.Environment.getDataDirectory().absolutePath)
        val total = stat.blockCountLong * stat.blockSizeLong
        // Available blocks count only space usable by apps, so "used" also includes reserved
        // blocks.
        val free = stat.availableBlocksLong * stat.blockSizeLong
        (bytesToGb(total - free)) to (bytesToGb(total))
    }.getOrDefault(0f to 0f)

    return DeviceSnapshot(
        cores = Runtime.getRuntime().availableProcessors().coerceAtLeast(1),
        batteryPct = batteryFromSystem ?: -1,
        ramUsed = ramUsed,
        ramTotal = ramTotal,
        storageUsed = storageUsed,
        storageTotal = storageTotal,
        model = android.os.Build.MODEL.orEmpty().ifBlank { android.os.Build.MANUFACTURER.orEmpty() },
        androidRelease = android.os.Build.VERSION.RELEASE.orEmpty(),
    )
}

@Composable
private fun rememberProfile(cfg: ProfileCard, snapshot: DeviceSnapshot): ResolvedProfile {
    val context = LocalContext.current
    return remember(cfg, snapshot) {
        val name = cfg.name.ifBlank { deviceName(context) }
        val subtitle = cfg.subtitle.ifBlank {
            // The Android part is never blank, so the filter only drops an empty model. Model "X1"
            // on release "14" gives "X1 · Android 14".
            listOf(snapshot.model, "Android ${snapshot.androidRelease}")
                .filter { it.isNotBlank() }
                .joinToString(" · ")
        }
        ResolvedProfile(
            name = name,
            subtitle = subtitle,
            location = cfg.location.ifBlank { null },
            avatarUri = cfg.avatarUri.ifBlank { null },
            initial = name.trim().take(1).uppercase(java.util.Locale.getDefault()).ifBlank { "K" },
        )
    }
}

private fun deviceName(context: android.content.Context): String {
    return runCatching {
        android.provider.Settings.Global.getString(
            context.contentResolver,
            android.provider.Settings.Global.DEVICE_NAME
        )
    }.getOrNull()?.takeIf { it.isNotBlank() } ?: android.os.Build.MODEL.orEmpty().ifBlank { "This phone" }
}
