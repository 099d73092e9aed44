package com.elmedor.korelauncher.ui

import com.elmedor.korelauncher.data.AppInfo

/** Reference to [LauncherViewModel.unhideApp], adapted to a one-arg callback. */
private class UnhideApp(private val viewModel: LauncherViewModel) : (AppInfo) -> Unit {
    /**
     * Receives the whole AppInfo, so its user handle reaches the view model.
     */
    override fun invoke(app: AppInfo) {
        viewModel.unhideApp(app)
    }
}
