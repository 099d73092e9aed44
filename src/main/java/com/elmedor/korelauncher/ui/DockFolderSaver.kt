/*
 * Creates a dock folder from the given app keys under the localized default folder name; an empty
 * list creates nothing.
 */
package com.elmedor.korelauncher.ui

import android.app.Application
import com.elmedor.korelauncher.R

internal suspend fun LauncherViewModel.saveDockFolder(keys: List<String>) {
    if (keys.isEmpty()) return
    val name = getApplication<Application>().getString(R.string.folder_default_name)
    homeRepository.createDockFolder(name, keys)
}
