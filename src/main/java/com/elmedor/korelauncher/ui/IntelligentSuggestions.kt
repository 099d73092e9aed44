package com.elmedor.korelauncher.ui

import com.elmedor.korelauncher.data.AppInfo
import com.elmedor.korelauncher.data.currentHomeTimeBucket

import kotlin.comparisons.compareValues

/**
 * Apps not placed manually, ordered by the launch comparator for the current bucket, then higher
 * count, then label; eight at most.
 */
internal suspend fun intelligentSuggestions(
    allApps: List<AppInfo>,
    manuallyPlaced: Set<String>,
    launches: Map<String, Int>,
    counts: Map<String, Int>
): List<AppInfo> {
    val currentBucket = currentHomeTimeBucket()
    return allApps
        .filter { it.key !in manuallyPlaced }
        .sortedWith(
            compareByDescendingCounts(launches, currentBucket)
                .thenComparator { left, right ->
                    compareValues(
                        counts[right.key] ?: 0,
                        counts[left.key] ?: 0
                    )
                }
                .thenBy { it.label }
        )
        .take(8)
}

/**
 * Higher launch count in [bucket] first; [launches] is keyed "<bucket>|<app key>", as the hourly
 * counts are stored, and a missing key counts as zero.
 */
internal fun compareByDescendingCounts(launches: Map<String, Int>, bucket: String): Comparator<AppInfo> =
    compareByDescending { launches["$bucket|${it.key}"] ?: 0 }
