/*
 * Reads live device figures (network type, next alarm, RAM and storage) and returns each as a
 * display string. Each public reader wraps its system calls in runCatching, so any failure yields
 * a fixed fallback ("Offline" or a dash) instead of throwing. RAM and storage byte counts all pass
 * through the shared gb formatter.
 */
package com.elmedor.korelauncher.ui.widgetstudio

import android.app.ActivityManager
import android.app.AlarmManager
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.StatFs

/** On-device data snapshots used to live-fill dashboard elements. */
object WidgetData {
    fun network(context: Context): String =
        runCatching {
                val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                // No capabilities for the active network is reported as "Offline", the same as a
                // failure.
                val caps =
                        cm.getNetworkCapabilities(cm.activeNetwork) ?: return@runCatching "Offline"
                // Wi-Fi is checked before cellular, so a network that reports both transports
                // shows as "Wi‑Fi".
                when {
                    caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "Wi‑Fi"
                    caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "Mobile"
                    else -> "Online"
                }
            }
            .getOrDefault("Offline")

    fun nextAlarm(context: Context): String =
        runCatching {
                val am = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
                val next = am.nextAlarmClock ?: return@runCatching "—"
                java.text.SimpleDateFormat("EEE h:mm a", java.util.Locale.getDefault())
                        .format(java.util.Date(next.triggerTime))
            }
            .getOrDefault("—")

    /**
     * Uses decimal gigabytes, so 8,000,000,000 bytes gives "8.0 GB"; the decimal separator follows
     * the default locale.
     */
    private fun gb(bytes: Long): String = "%.1f GB".format(java.util.Locale.getDefault(), bytes / 1e9)

    fun ramTotal(context: Context): String =
        runCatching {
                val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                val mi = ActivityManager.MemoryInfo().also { am.getMemoryInfo(it) }
                gb(mi.totalMem)
            }
            .getOrDefault("—")

    fun ramUsed(context: Context): String =
        runCatching {
                val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                val mi = ActivityManager.MemoryInfo().also { am.getMemoryInfo(it) }
                // Used memory is total minus available; for example, 6e9 total and 2.5e9 available
                // shows "3.5 GB".
                gb(mi.totalMem - mi.availMem)
            }
            .getOrDefault("—")

    fun storageTotal(): String =
        runCatching {
                val s = StatFs(android.os.Environment.getDataDirectory().path)
                gb(s.blockCountLong * s.blockSizeLong)
            }
            .getOrDefault("—")

    fun storageUsed(): String =
        runCatching {
                val s = StatFs(android.os.Environment.getDataDirectory().path)
                // Used space counts every block not available to apps, so blocks held back by the
                // system are counted as used.
                gb((s.blockCountLong - s.availableBlocksLong) * s.blockSizeLong)
            }
            .getOrDefault("—")
}
