/*
 * Wraps another app comparator and falls back to case-insensitive label order only when that
 * comparator reports a tie.
 */
package com.elmedor.korelauncher.ui

import com.elmedor.korelauncher.data.AppInfo
import java.util.Comparator

internal class DockLabelThenComparator(
    private val thenBy: Comparator<AppInfo>,
) : Comparator<AppInfo> {
    override fun compare(
        a: AppInfo,
        b: AppInfo,
    ): Int {
        val cmp = thenBy.compare(a, b)
        if (cmp != 0) return cmp
        return compareValues(a.label.lowercase(), b.label.lowercase())
    }
}
