/*
 * Orders apps by descending count of their key, with missing keys counting 0; counts 5 and 2 put 5
 * first.
 */
package com.elmedor.korelauncher.ui

import com.elmedor.korelauncher.data.AppInfo

import kotlin.comparisons.compareValues

class CountComparator(private val counts: Map<String, Int>) : Comparator<com.elmedor.korelauncher.data.AppInfo> {
    override fun compare(a: AppInfo, b: AppInfo): Int {
        return compareValues(
            counts[b.key] ?: 0,
            counts[a.key] ?: 0
        )
    }
}
