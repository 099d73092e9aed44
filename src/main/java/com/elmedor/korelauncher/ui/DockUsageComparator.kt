/*
 * Orders apps by launch count, highest first, by swapping the arguments; apps missing from the map
 * count as zero.
 */
package com.elmedor.korelauncher.ui

import com.elmedor.korelauncher.data.AppInfo
import java.util.Comparator

internal class DockUsageComparator(
    private val counts: Map<String, Int>,
) : Comparator<AppInfo> {
    override fun compare(
        a: AppInfo,
        b: AppInfo,
    ): Int = compareValues(counts.getOrDefault(b.key, 0), counts.getOrDefault(a.key, 0))
}
