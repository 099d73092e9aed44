/*
 * Reads the newline-separated key=value override list, sets or removes the entry for one key, and
 * writes the whole list back.
 */
package com.elmedor.korelauncher.data

import androidx.datastore.preferences.core.MutablePreferences

/** Set or clear a per-app icon override. [path] null / blank clears the
 *  override for [key]. */
internal suspend fun MutablePreferences.setIconOverride(path: String?, key: String) {
    val current = this[HomeRepository.Keys.ICON_OVERRIDES]
        ?.split("\n")
        ?.filter { it.isNotBlank() }
        ?.mapNotNull { entry ->
            val idx = entry.indexOf("=")
            // Splits at the first "=", so a path may itself contain "="; entries with no "=" or
            // with an empty key are dropped.
            if (idx <= 0) null else entry.substring(0, idx) to entry.substring(idx + 1)
        }
        ?.toMap()
        ?: emptyMap()
    val updated = current.toMutableMap().also { if (path.isNullOrBlank()) it.remove(key) else it[key] = path }
    this[HomeRepository.Keys.ICON_OVERRIDES] = updated.entries.joinToString("\n") { "${it.key}=${it.value}" }
}
