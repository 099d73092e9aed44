/*
 * Function value forwarding a DrawerBackgroundMode to setDrawerBackgroundMode; invoking it with a
 * null view model throws NullPointerException.
 */
package com.elmedor.korelauncher.ui

import com.elmedor.korelauncher.data.settings.DrawerBackgroundMode

internal class SetDrawerBackgroundModeRef(private val viewModel: LauncherViewModel?) : Function1<DrawerBackgroundMode, Unit> {
    override fun invoke(p0: DrawerBackgroundMode) {
        viewModel!!.setDrawerBackgroundMode(p0)
    }
}
