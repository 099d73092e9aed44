/*
 * Sets RATE_DONE, the same flag a permanent deferral sets.
 */
package com.elmedor.korelauncher.data.settings

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.markRated() {
    this[SettingsRepository.Keys.RATE_DONE] = true
}
