package com.elmedor.korelauncher.data

import androidx.datastore.preferences.core.MutablePreferences

/** Persist a new drawer order. Stored as a newline-joined list of keys under
 *  its own [DRAWER_ORDER] key. */
internal suspend fun MutablePreferences.setDrawerOrder(keys: List<String>) {
    // Unlike the dock list, duplicates and blanks are stored as given.
    this[HomeRepository.Keys.DRAWER_ORDER] = keys.joinToString("\n")
}
