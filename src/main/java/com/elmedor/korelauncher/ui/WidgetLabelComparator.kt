/*
 * Orders widget entries alphabetically by label, lowercasing both so capitalization does not
 * change the order.
 */
package com.elmedor.korelauncher.ui

import com.elmedor.korelauncher.ui.home.WidgetEntry
import java.util.Comparator

class WidgetLabelComparator : Comparator<WidgetEntry> {
    override fun compare(a: WidgetEntry, b: WidgetEntry): Int =
        compareValues(a.label.lowercase(), b.label.lowercase())
}
