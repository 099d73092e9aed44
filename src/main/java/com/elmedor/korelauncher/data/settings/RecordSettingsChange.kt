/*
 * Maintains a counter inside a preferences edit.
 */
package com.elmedor.korelauncher.data.settings

import androidx.datastore.preferences.core.MutablePreferences

/** Increments the stored settings change count. */
internal fun MutablePreferences.recordSettingsChange() {
    // An absent key counts as 0, so the first call stores 1.
    this[SettingsRepository.Keys.SETTINGS_CHANGE_COUNT] = (this[SettingsRepository.Keys.SETTINGS_CHANGE_COUNT] ?: 0) + 1
}
