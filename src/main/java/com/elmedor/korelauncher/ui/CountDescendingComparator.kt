/*
 * Sorts apps so the highest count comes first.
 */
package com.elmedor.korelauncher.ui

import com.elmedor.korelauncher.data.AppInfo

private class CountDescendingComparator<T>(
    private val counts: Map<String, Int>,
) : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val appB = b as AppInfo
        val appA = a as AppInfo
        // The arguments are swapped to give descending order, and keys missing from counts are
        // treated as zero.
        return compareValues(counts[appB.key] ?: 0, counts[appA.key] ?: 0)
    }
}
