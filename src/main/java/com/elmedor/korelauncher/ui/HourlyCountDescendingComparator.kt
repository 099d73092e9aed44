/*
 * Sorts apps by their usage count in one hourly bucket, highest count first, and counts a missing
 * entry as zero.
 */
package com.elmedor.korelauncher.ui

import com.elmedor.korelauncher.data.AppInfo

import java.util.Comparator

internal class HourlyCountDescendingComparator(
    private val hourly: Map<String, Int>,
    private val bucket: String
) : Comparator<AppInfo> {
    override fun compare(o1: AppInfo, o2: AppInfo): Int {
        // The arguments are swapped here, so o1=5 and o2=2 gives compareValues(2, 5), which is
        // negative and puts o1 first.
        val c1 = hourly["$bucket|${o2.key}"] ?: 0
        val c2 = hourly["$bucket|${o1.key}"] ?: 0
        return compareValues(c1, c2)
    }
}
