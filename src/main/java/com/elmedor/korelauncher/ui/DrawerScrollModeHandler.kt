/*
 * Function object used as a scroll-mode callback; each invocation passes the mode straight to
 * setDrawerScrollMode.
 */
package com.elmedor.korelauncher.ui

import com.elmedor.korelauncher.data.settings.DrawerScrollMode

private class DrawerScrollModeHandler(private val viewModel: LauncherViewModel) : (DrawerScrollMode) -> Unit {
    override fun invoke(mode: DrawerScrollMode) {
        viewModel.setDrawerScrollMode(mode)
    }
}
