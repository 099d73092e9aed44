package com.elmedor.korelauncher.data

import androidx.datastore.preferences.core.MutablePreferences

/**
 * Remove a key from the hidden set. A no-op if it wasn't hidden.
 */
internal fun MutablePreferences.unhideKey(key: String) {
    // Stores the set even when none existed, leaving an empty set behind.
    this[HomeRepository.Keys.HIDDEN] = (this[HomeRepository.Keys.HIDDEN] ?: emptySet()) - key
}
