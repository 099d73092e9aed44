/*
 * Lets callers pass the view model's custom-icon clearing around as a plain (AppInfo) -> Unit
 * value.
 */
package com.elmedor.korelauncher.ui

import com.elmedor.korelauncher.data.AppInfo

/** Bound reference to a LauncherViewModel function. */
class ClearCustomIconRef(private val viewModel: com.elmedor.korelauncher.ui.LauncherViewModel) :
    (AppInfo) -> Unit {
    override operator fun invoke(app: AppInfo) {
        // Not a suspend call, so it runs on the caller's thread.
        viewModel.clearCustomIcon(app)
    }
}
