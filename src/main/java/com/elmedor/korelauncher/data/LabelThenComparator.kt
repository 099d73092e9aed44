/*
 * Chains a label ordering behind another app comparator, using the label only to break ties.
 */
package com.elmedor.korelauncher.data

import kotlin.comparisons.compareValues

/**
 * previous decides the order whenever it returns a non-zero result; only on a tie are the labels
 * compared.
 */
internal class LabelThenComparator(private val previous: Comparator<AppInfo>) : Comparator<AppInfo> {
    override fun compare(a: AppInfo, b: AppInfo): Int = previous.compare(a, b).takeIf { it != 0 }
        ?: compareValues(a.label, b.label)
}
