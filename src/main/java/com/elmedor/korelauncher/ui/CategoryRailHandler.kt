/*
 * Callback object that forwards each chosen category rail placement to setCategoryRail; being
 * private, it is visible only in this file.
 */
package com.elmedor.korelauncher.ui

import com.elmedor.korelauncher.data.settings.CategoryRailPlacement

private class CategoryRailHandler(private val viewModel: LauncherViewModel) : (CategoryRailPlacement) -> Unit {
    override fun invoke(placement: CategoryRailPlacement) {
        viewModel.setCategoryRail(placement)
    }
}
