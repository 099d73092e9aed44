package com.elmedor.korelauncher.data

import androidx.datastore.preferences.core.MutablePreferences

/** Remove [key] from the persisted dock-apps list. Empties are dropped. */
private suspend fun MutablePreferences.removeFromDock(key: String) {
    // Blank entries are dropped, so an unset or empty value yields an empty list.
    val current = this[HomeRepository.Keys.DOCK_APPS]
        ?.split("\n")?.filter { it.isNotBlank() }.orEmpty()
    this[HomeRepository.Keys.DOCK_APPS] = current.filter { it != key }.joinToString("\n")
}
