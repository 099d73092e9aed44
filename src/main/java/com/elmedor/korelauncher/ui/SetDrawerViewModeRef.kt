/*
 * Function value forwarding a chosen DrawerViewMode to setDrawerViewMode on the held view model.
 */
package com.elmedor.korelauncher.ui

import com.elmedor.korelauncher.data.settings.DrawerViewMode

internal class SetDrawerViewModeRef(private val viewModel: LauncherViewModel?) : Function1<DrawerViewMode, Unit> {
    override fun invoke(p0: DrawerViewMode) {
        viewModel!!.setDrawerViewMode(p0)
    }
}
