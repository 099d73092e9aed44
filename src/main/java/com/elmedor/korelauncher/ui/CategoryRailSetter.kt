/*
 * Exposes LauncherViewModel.setCategoryRail as an internal (CategoryRailPlacement) -> Unit
 * function that can be passed anywhere in the module.
 */
package com.elmedor.korelauncher.ui

import com.elmedor.korelauncher.data.settings.CategoryRailPlacement

internal class CategoryRailSetter(private val viewModel: LauncherViewModel) : (CategoryRailPlacement) -> Unit {
    override fun invoke(value: CategoryRailPlacement) {
        viewModel.setCategoryRail(value)
    }
}
