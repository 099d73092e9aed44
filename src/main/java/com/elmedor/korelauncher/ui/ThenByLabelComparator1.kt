/*
 * Wraps another comparator and breaks its ties by case-insensitive label, so apps that compare
 * equal still come out in alphabetical order.
 */
package com.elmedor.korelauncher.ui

import com.elmedor.korelauncher.data.AppInfo
import java.util.Comparator

class ThenByLabelComparator1(private val primary: Comparator<AppInfo>) : Comparator<AppInfo> {
    override fun compare(a: AppInfo, b: AppInfo): Int =
        primary.compare(a, b).takeIf { it != 0 } ?: compareValues(a.label.lowercase(), b.label.lowercase())
}
