/*
 * Orders apps by last-opened time, most recent first; an app with no recorded time gets 0L and
 * sorts after any positive timestamp.
 */
package com.elmedor.korelauncher.ui

import com.elmedor.korelauncher.data.AppInfo
import java.util.Comparator

class DescendingLastOpenedComparator(private val signals: DrawerUsageSignals) : Comparator<AppInfo> {
    override fun compare(a: AppInfo, b: AppInfo): Int = compareValues(signals.lastOpened[b.key] ?: 0L, signals.lastOpened[a.key] ?: 0L)
}
