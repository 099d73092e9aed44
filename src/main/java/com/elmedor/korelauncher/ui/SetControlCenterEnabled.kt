/*
 * Forwards the control center on/off flag unchanged to LauncherViewModel.setControlCenterEnabled.
 */
package com.elmedor.korelauncher.ui

internal class SetControlCenterEnabled(private val viewModel: LauncherViewModel) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        viewModel.setControlCenterEnabled(enabled)
    }
}
