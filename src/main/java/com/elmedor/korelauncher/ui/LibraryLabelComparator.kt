/*
 * Orders apps alphabetically by label, lowercased so that case does not affect the order.
 */
package com.elmedor.korelauncher.ui

import com.elmedor.korelauncher.data.AppInfo
import java.util.Comparator

class LibraryLabelComparator : Comparator<AppInfo> {
    override fun compare(
        a: AppInfo,
        b: AppInfo,
    ): Int = compareValues(a.label.lowercase(), b.label.lowercase())
}
