package com.elmedor.korelauncher.data

import android.app.AppOpsManager
import android.app.usage.UsageStatsManager
import android.content.Context
import android.os.Process
import java.util.Calendar

/**
 * Screen time from the system's usage statistics. Every reader returns zeros without the
 * usage-access grant, which the user gives in system settings.
 */
object AppUsage {

    /** True when the user has granted this app usage access. */
    fun hasAccess(context: Context): Boolean {
        val ops = context.getSystemService(AppOpsManager::class.java) ?: return false
        return ops.unsafeCheckOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.packageName) ==
            AppOpsManager.MODE_ALLOWED
    }

    /** Foreground time of all apps since local midnight, in milliseconds. */
    fun todayTotalMillis(context: Context): Long {
        val start = startOfDay(0)
        return totalMillis(context, start, System.currentTimeMillis())
    }

    /** Foreground time per day for the last 7 days, oldest first, today last; milliseconds. */
    fun weeklyTotalMillis(context: Context): List<Long> = (6 downTo 0).map { daysAgo ->
        val start = startOfDay(daysAgo)
        val end = if (daysAgo == 0) System.currentTimeMillis() else startOfDay(daysAgo - 1)
        totalMillis(context, start, end)
    }

    private fun totalMillis(context: Context, start: Long, end: Long): Long {
        if (!hasAccess(context)) return 0L
        val usm = context.getSystemService(UsageStatsManager::class.java) ?: return 0L
        return runCatching {
            usm.queryAndAggregateUsageStats(start, end).values.sumOf { it.totalTimeInForeground }
        }.getOrDefault(0L)
    }

    private fun startOfDay(daysAgo: Int): Long = Calendar.getInstance().apply {
        add(Calendar.DAY_OF_YEAR, -daysAgo)
        set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }.timeInMillis
}
