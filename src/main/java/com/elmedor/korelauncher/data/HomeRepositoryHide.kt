/*
 * Adds a key to the stored hidden entries, starting from empty when none exist.
 */
package com.elmedor.korelauncher.data

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.hide(key: String) {
    val h = this[HomeRepository.Keys.HIDDEN].orEmpty()
    this[HomeRepository.Keys.HIDDEN] = h + key
}
