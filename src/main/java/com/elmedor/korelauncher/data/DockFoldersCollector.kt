/*
 * Turns each preferences snapshot into a list of home folders by decoding the stored dock-folders
 * entry through the repository.
 */
package com.elmedor.korelauncher.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class DockFoldersCollector(
    private val collector: FlowCollector<List<HomeFolder>>,
    private val repository: HomeRepository,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // When the key is unset, the decoder receives null.
        collector.emit(repository.decodeDockFolders(value[HomeRepository.Keys.DOCK_FOLDERS]))
    }
}
