/*
 * Callback object that forwards each selected drawer sort, unchanged, to the view model's
 * setDrawerSort.
 */
package com.elmedor.korelauncher.ui

import com.elmedor.korelauncher.data.settings.DrawerSort

private class DrawerSortHandler(private val viewModel: LauncherViewModel) : (DrawerSort) -> Unit {
    override fun invoke(sort: DrawerSort) {
        viewModel.setDrawerSort(sort)
    }
}
