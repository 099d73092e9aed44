/*
 * Wraps the view model's dock-membership check as a predicate over app ids.
 */
package com.elmedor.korelauncher.ui

internal class IsInDockQuery(
    private val viewModel: LauncherViewModel,
) : (String) -> Boolean {
    override fun invoke(appId: String): Boolean =
        viewModel.isInDock(appId)
}
