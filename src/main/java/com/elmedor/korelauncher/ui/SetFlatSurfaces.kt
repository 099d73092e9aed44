/*
 * Forwards the flat surfaces flag unchanged to LauncherViewModel.setFlatSurfaces.
 */
package com.elmedor.korelauncher.ui

internal class SetFlatSurfaces(private val viewModel: LauncherViewModel) : (Boolean) -> Unit {
    override fun invoke(flat: Boolean) {
        viewModel.setFlatSurfaces(flat)
    }
}
