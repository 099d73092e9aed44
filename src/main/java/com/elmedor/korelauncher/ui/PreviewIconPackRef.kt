/*
 * Adapts the view model into a suspend function value that previews an icon pack against a given
 * list of apps.
 */
package com.elmedor.korelauncher.ui

import com.elmedor.korelauncher.data.AppInfo

/** Bound reference to a LauncherViewModel function. */
class PreviewIconPackRef(private val viewModel: com.elmedor.korelauncher.ui.LauncherViewModel) :
    suspend (String, List<AppInfo>) -> List<AppInfo> {
    /**
     * Returns whatever list the view model produces for that pack.
     */
    override suspend operator fun invoke(packageName: String, apps: List<AppInfo>) =
        viewModel.previewIconPack(packageName, apps)
}
