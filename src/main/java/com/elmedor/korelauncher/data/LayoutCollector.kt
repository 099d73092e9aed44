/*
 * Emits the decoded home layout for each preferences snapshot. When no layout is stored, it falls
 * back to one migrated from the legacy newline-joined pinned list, or to an empty layout.
 */
package com.elmedor.korelauncher.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class LayoutCollector(
    private val collector: FlowCollector<HomeLayout?>,
    private val repository: HomeRepository,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val raw = value[HomeRepository.Keys.LAYOUT]
        // A stored layout is used as decoded; otherwise the legacy pinned list is migrated.
        val layout = if (raw != null) {
            repository.decodeLayout(raw)
        } else {
            // A missing or all-blank legacy list yields HomeLayout.empty() rather than a
            // migration.
            value[HomeRepository.Keys.LEGACY_PINNED]?.split("\n")?.filter { it.isNotBlank() }?.let { pinned ->
                if (pinned.isEmpty()) HomeLayout.empty() else repository.migrateFromPinned(pinned)
            }
                ?: HomeLayout.empty()
        }
        collector.emit(layout)
    }
}
