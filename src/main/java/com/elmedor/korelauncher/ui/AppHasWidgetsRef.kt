/*
 * Exposes viewModel.appHasWidgets as a plain (String) -> Boolean function value.
 */
package com.elmedor.korelauncher.ui

private class AppHasWidgetsRef(
    private val viewModel: LauncherViewModel
) : (String) -> Boolean {
    override fun invoke(packageName: String): Boolean = viewModel.appHasWidgets(packageName)
}
