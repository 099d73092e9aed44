/*
 * Returns the primary comparator's result unless it is zero, then falls back to lowercase label
 * order, e.g. for two apps with equal counts.
 */
package com.elmedor.korelauncher.ui

import com.elmedor.korelauncher.data.AppInfo
import java.util.Comparator

class ThenByLabelComparator2(private val primary: Comparator<AppInfo>) : Comparator<AppInfo> {
    override fun compare(a: AppInfo, b: AppInfo): Int =
        primary.compare(a, b).takeIf { it != 0 } ?: compareValues(a.label.lowercase(), b.label.lowercase())
}
