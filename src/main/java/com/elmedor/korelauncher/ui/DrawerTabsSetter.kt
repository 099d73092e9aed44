/*
 * Forwards the drawer tabs toggle to the view model's setter.
 */
package com.elmedor.korelauncher.ui

class DrawerTabsSetter(private val viewModel: LauncherViewModel) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        viewModel.setDrawerTabsEnabled(enabled)
    }
}
