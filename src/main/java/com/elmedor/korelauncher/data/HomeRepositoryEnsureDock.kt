/*
 * Seeds an empty dock with the first candidates, at most n and never more than three, and leaves a
 * non-empty dock as it is.
 */
package com.elmedor.korelauncher.data

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.ensureDock(candidates: List<String>, n: Int) {
    val cur = (this[HomeRepository.Keys.DOCK_APPS]?.split("\n")
        ?.filter { it.isNotBlank() }) ?: emptyList()
    if (cur.isEmpty() && candidates.isNotEmpty())
        this[HomeRepository.Keys.DOCK_APPS] =
            candidates.take(n.coerceAtMost(3)).joinToString("\n")
}
