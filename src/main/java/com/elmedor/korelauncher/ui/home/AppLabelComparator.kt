package com.elmedor.korelauncher.ui.home

import com.elmedor.korelauncher.data.AppInfo

// Orders apps by label, ignoring case.
class AppLabelComparator : Comparator<AppInfo> {
    /**
     * Labels differing only in case compare equal.
     */
    override fun compare(a: AppInfo, b: AppInfo): Int =
        compareValues(a.label.lowercase(), b.label.lowercase())
}
