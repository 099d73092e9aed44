/*
 * Orders apps newest install first by comparing b's install time against a's.
 */
package com.elmedor.korelauncher.ui

import com.elmedor.korelauncher.data.AppInfo
import java.util.Comparator

internal class LibraryInstallTimeComparator : Comparator<AppInfo> {
    override fun compare(
        a: AppInfo,
        b: AppInfo,
    ): Int = compareValues(b.installTime, a.installTime)
}
