/*
 * Wraps another comparator and settles its ties by comparing the apps' labels without regard to
 * case.
 */
package com.elmedor.korelauncher.ui

import com.elmedor.korelauncher.data.AppInfo

import java.util.Comparator
import java.util.Locale

internal class LabelThenByComparator(
    private val base: Comparator<AppInfo>
) : Comparator<AppInfo> {
    override fun compare(left: AppInfo, right: AppInfo): Int {
        val byBase = base.compare(left, right)
        // The label is compared only when base reports the two apps as equal.
        if (byBase != 0) return byBase
        // Locale.ROOT keeps the lowercasing the same whatever the device language is.
        return compareValues(
            left.label.lowercase(Locale.ROOT),
            right.label.lowercase(Locale.ROOT)
        )
    }
}
