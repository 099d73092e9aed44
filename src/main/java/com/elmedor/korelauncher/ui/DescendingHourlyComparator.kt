/*
 * Orders apps by their hourly count within one bucket, highest first; an app with no entry for
 * that bucket counts as zero.
 */
package com.elmedor.korelauncher.ui

import com.elmedor.korelauncher.data.AppInfo
import java.util.Comparator

class DescendingHourlyComparator(private val signals: DrawerUsageSignals, private val bucket: String) : Comparator<AppInfo> {
    // Hourly counts are keyed as "<bucket>|<app key>".
    override fun compare(a: AppInfo, b: AppInfo): Int = compareValues(signals.hourly["$bucket|${b.key}"] ?: 0, signals.hourly["$bucket|${a.key}"] ?: 0)
}
