package com.elmedor.korelauncher.ui

import com.elmedor.korelauncher.data.AppInfo

// Orders apps by descending count; missing counts are treated as zero
class UsageCountComparator(private val counts: Map<String, Int>) : Comparator<AppInfo> {
    override fun compare(a: AppInfo, b: AppInfo): Int {
        val first = counts[b.key] ?: 0
        val second = counts[a.key] ?: 0
        // b is read before a, which makes the order descending; equal counts return zero.
        return compareValues(first, second)
    }
}
