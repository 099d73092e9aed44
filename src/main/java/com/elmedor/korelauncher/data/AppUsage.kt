package com.elmedor.korelauncher.data

import android.app.AppOpsManager
import android.app.usage.UsageStatsManager
import android.content.Context
import android.os.Process
import java.time.LocalDate
import java.time.ZoneId

/** Screen time from the system's usage stats; it needs the user's usage access. */
object AppUsage {

    /** Whether the user gave the launcher usage access. */
    fun hasAccess(context: Context): Boolean {
        val ops = context.getSystemService(Context.APP_OPS_SERVICE) as? AppOpsManager ?: return false
        return ops.unsafeCheckOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.packageName) ==
            AppOpsManager.MODE_ALLOWED
    }

    /** Foreground time of every app from local midnight until now. */
    fun todayTotalMillis(context: Context): Long = totalMillis(context, LocalDate.now())

    /** Foreground time of each of the last seven days, oldest first, today last. */
    fun weeklyTotalMillis(context: Context): List<Long> {
        val today = LocalDate.now()
        return (6 downTo 0).map { totalMillis(context, today.minusDays(it.toLong())) }
    }

    private fun totalMillis(context: Context, day: LocalDate): Long {
        val usm = context.getSystemService(Context.USAGE_STATS_SERVICE) as? UsageStatsManager ?: return 0L
        val zone = ZoneId.systemDefault()
        val start = day.atStartOfDay(zone).toInstant().toEpochMilli()
        val end = minOf(day.plusDays(1).atStartOfDay(zone).toInstant().toEpochMilli(), System.currentTimeMillis())
        return usm.queryAndAggregateUsageStats(start, end).values.sumOf { it.totalTimeInForeground }
    }
}
