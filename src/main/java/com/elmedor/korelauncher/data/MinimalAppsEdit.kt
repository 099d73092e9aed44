/*
 * Replaces the stored minimal-apps set with the given keys within a preferences edit.
 */
package com.elmedor.korelauncher.data

import androidx.datastore.preferences.core.MutablePreferences

internal class MinimalAppsEdit(private val keys: Set<String>) {
    operator fun invoke(preferences: MutablePreferences) {
        preferences[HomeRepository.Keys.MINIMAL_APPS] = keys
    }
}
