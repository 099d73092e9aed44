/*
 * Wraps the home-list icon visibility setting as a function value that takes a Boolean flag.
 */
package com.elmedor.korelauncher.ui

internal class SetHomeListShowIconsAction(
    private val viewModel: LauncherViewModel,
) : (Boolean) -> Unit {
    override fun invoke(show: Boolean) {
        viewModel.setHomeListShowIcons(show)
    }
}
