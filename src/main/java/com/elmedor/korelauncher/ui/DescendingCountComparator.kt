/*
 * Orders apps by their count in the supplied map, highest first; an app missing from the map
 * counts as zero.
 */
package com.elmedor.korelauncher.ui

import com.elmedor.korelauncher.data.AppInfo
import java.util.Comparator

class DescendingCountComparator(private val counts: Map<String, Int>) : Comparator<AppInfo> {
    override fun compare(a: AppInfo, b: AppInfo): Int = compareValues(counts[b.key] ?: 0, counts[a.key] ?: 0)
}
