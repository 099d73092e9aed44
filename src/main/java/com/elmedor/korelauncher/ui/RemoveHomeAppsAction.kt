/*
 * Wraps removing several home apps as a function value that passes the id list to the view model.
 */
package com.elmedor.korelauncher.ui

internal class RemoveHomeAppsAction(
    private val viewModel: LauncherViewModel,
) : (List<String>) -> Unit {
    override fun invoke(appIds: List<String>) {
        viewModel.removeHomeApps(appIds)
    }
}
