/*
 * Orders apps newest install first, by passing b before a to compareValues.
 */
package com.elmedor.korelauncher.ui

import com.elmedor.korelauncher.data.AppInfo
import java.util.Comparator

class DescendingInstallTimeComparator : Comparator<AppInfo> {
    override fun compare(a: AppInfo, b: AppInfo): Int = compareValues(b.installTime, a.installTime)
}
