package com.elmedor.korelauncher.data

import androidx.datastore.preferences.core.MutablePreferences

/** Persist the dock app list. Duplicates are dropped; order is kept. */
internal suspend fun MutablePreferences.setDockApps(keys: List<String>) {
    // distinct keeps each key's first position, e.g. [a, b, a] stores "a\nb".
    this[HomeRepository.Keys.DOCK_APPS] = keys.distinct().joinToString("\n")
}
