/*
 * Returns a copy of a theme document with one of its first two background colours replaced. The
 * colour list is padded first so that both slots exist.
 */
package com.elmedor.korelauncher.ui.theme

import com.elmedor.korelauncher.data.theme.ThemeBackground
import com.elmedor.korelauncher.data.theme.ThemeDocument

internal class ApplyEditingColor(
    private val editingColorIndex: Int,
    private val argb: Long,
) : (ThemeDocument) -> ThemeDocument {
    override fun invoke(doc: ThemeDocument): ThemeDocument {
        val list = doc.background.colors.toMutableList()
        // An empty list becomes two copies of the fallback colour, and a single colour [A] becomes
        // [A, A]. Lists longer than two keep their extra entries.
        while (list.size < 2) list.add(list.firstOrNull() ?: 0xFF171A21L)
        // The index is clamped, so 5 writes slot 1 and -1 writes slot 0.
        list[editingColorIndex.coerceIn(0, 1)] = argb
        return doc.copy(background = doc.background.copy(colors = list))
    }
}
