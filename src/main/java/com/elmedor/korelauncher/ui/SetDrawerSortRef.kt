/*
 * Function value forwarding a chosen DrawerSort to setDrawerSort on the held view model.
 */
package com.elmedor.korelauncher.ui

import com.elmedor.korelauncher.data.settings.DrawerSort

internal class SetDrawerSortRef(private val viewModel: LauncherViewModel?) : Function1<DrawerSort, Unit> {
    override fun invoke(p0: DrawerSort) {
        viewModel!!.setDrawerSort(p0)
    }
}
