/*
 * Exposes grouping home apps into a folder as a function value over app ids. Also defines a
 * suspending view-model extension that creates a folder with the default name and records a
 * discovery signal.
 */
package com.elmedor.korelauncher.ui

import android.app.Application
import com.elmedor.korelauncher.R
import com.elmedor.korelauncher.data.discovery.DiscoverySignal

internal class GroupHomeAppsIntoFolderAction(
    private val viewModel: LauncherViewModel,
) : (List<String>) -> Unit {
    override fun invoke(appIds: List<String>) {
        viewModel.groupHomeAppsIntoFolder(appIds)
    }
}

/**
 * Creates a new folder containing [appKeys] using the default folder name.
 * Silently no-ops when [appKeys] is empty.
 */
internal suspend fun LauncherViewModel.groupHomeAppsIntoFolder(appKeys: List<String>) {
    // An empty list returns before any lookup or repository call, so no folder is created and no
    // signal is recorded.
    if (appKeys.isEmpty()) return
    val name = getApplication<Application>().getString(R.string.folder_default_name)
    // The grid column count and configured row count are passed to the repository along with the
    // name and keys.
    val cols = settings.value.gridColumns
    val rows = configuredHomeRows()
    homeRepository.groupIntoNewFolder(name, appKeys, cols, rows)
    // Runs only after groupIntoNewFolder returns; if that call throws, no signal is recorded.
    featureDiscoveryRepository.recordSignal(DiscoverySignal.FOLDER_CREATED)
}
