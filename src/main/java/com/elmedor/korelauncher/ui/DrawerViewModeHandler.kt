/*
 * Function object used as a view-mode callback; each invocation passes the mode straight to
 * setDrawerViewMode.
 */
package com.elmedor.korelauncher.ui

import com.elmedor.korelauncher.data.settings.DrawerViewMode

private class DrawerViewModeHandler(private val viewModel: LauncherViewModel) : (DrawerViewMode) -> Unit {
    override fun invoke(mode: DrawerViewMode) {
        viewModel.setDrawerViewMode(mode)
    }
}
