/*
 * Wraps another app comparator and, only when it reports a tie, orders by lowercase label, so
 * equal counts put "alpha" before "Beta".
 */
package com.elmedor.korelauncher.ui

import com.elmedor.korelauncher.data.AppInfo

import kotlin.comparisons.compareValues

class LabelComparator(private val base: Comparator<com.elmedor.korelauncher.data.AppInfo>) : Comparator<com.elmedor.korelauncher.data.AppInfo> {
    override fun compare(a: AppInfo, b: AppInfo): Int {
        val tieBreak = base.compare(a, b)
        if (tieBreak != 0) return tieBreak
        return compareValues(
            a.label.lowercase(),
            b.label.lowercase()
        )
    }
}
