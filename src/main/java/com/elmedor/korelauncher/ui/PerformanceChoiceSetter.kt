/*
 * Forwards the picked performance choice to the view model and can be passed as a callback.
 */
package com.elmedor.korelauncher.ui

import com.elmedor.korelauncher.data.settings.PerformanceChoice

class PerformanceChoiceSetter(private val viewModel: LauncherViewModel) : (PerformanceChoice) -> Unit {
    override fun invoke(choice: PerformanceChoice) {
        viewModel.setPerformanceChoice(choice)
    }
}
