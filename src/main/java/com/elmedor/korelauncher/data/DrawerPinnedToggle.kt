/*
 * Adds the key to the pinned drawer set, or removes it if already present. It has the shape of a
 * suspending preferences edit block.
 */
package com.elmedor.korelauncher.data

import androidx.datastore.preferences.core.MutablePreferences

internal class DrawerPinnedToggle(
    private val key: String,
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        // An absent set counts as empty, so the first toggle adds the key.
        val current = preferences[HomeRepository.Keys.DRAWER_PINNED] ?: emptySet()
        preferences[HomeRepository.Keys.DRAWER_PINNED] = if (current.contains(key)) current - key else current + key
    }
}
