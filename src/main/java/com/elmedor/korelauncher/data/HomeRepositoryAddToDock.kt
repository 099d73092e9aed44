/*
 * Adds a key to the end of the newline-separated dock list unless it is already there, and drops
 * blank entries when it rewrites the list.
 */
package com.elmedor.korelauncher.data

import androidx.datastore.preferences.core.MutablePreferences

private fun MutablePreferences.addToDock(key: String) {
    val cur = (this[HomeRepository.Keys.DOCK_APPS]?.split("\n")
        ?.filter { it.isNotBlank() }) ?: emptyList()
    if (key !in cur) this[HomeRepository.Keys.DOCK_APPS] = (cur + key).joinToString("\n")
}
