/*
 * Orders apps alphabetically by label, ignoring case, so "apple" sorts before "Banana".
 */
package com.elmedor.korelauncher.ui

import com.elmedor.korelauncher.data.AppInfo
import java.util.Comparator

class AscendingLabelComparator : Comparator<AppInfo> {
    override fun compare(a: AppInfo, b: AppInfo): Int = compareValues(a.label.lowercase(), b.label.lowercase())
}
