/*
 * Wraps the view model's check for whether a package has widgets as a predicate over package
 * names.
 */
package com.elmedor.korelauncher.ui

internal class AppHasWidgetsQuery(
    private val viewModel: LauncherViewModel,
) : (String) -> Boolean {
    override fun invoke(packageName: String): Boolean =
        viewModel.appHasWidgets(packageName)
}
