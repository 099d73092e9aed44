package com.elmedor.korelauncher.data

import androidx.datastore.preferences.core.MutablePreferences

/** Persist the set of focus apps. */
internal suspend fun MutablePreferences.setFocusApps(keys: Set<String>) {
    // Replaces the whole set; an empty set clears every focus app.
    this[HomeRepository.Keys.FOCUS_APPS] = keys
}
