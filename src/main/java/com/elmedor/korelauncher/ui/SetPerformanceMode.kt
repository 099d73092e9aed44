/*
 * Forwards the selected PerformanceMode to the view model, and can be used wherever a
 * (PerformanceMode) -> Unit is expected.
 */
package com.elmedor.korelauncher.ui

import com.elmedor.korelauncher.data.settings.PerformanceMode

internal class SetPerformanceMode(private val viewModel: LauncherViewModel) : (PerformanceMode) -> Unit {
    override fun invoke(mode: PerformanceMode) {
        viewModel.setPerformanceMode(mode)
    }
}
