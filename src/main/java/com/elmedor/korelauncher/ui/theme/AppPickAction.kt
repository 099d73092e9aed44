package com.elmedor.korelauncher.ui.theme

import com.elmedor.korelauncher.data.AppInfo

/** Click action that hands the chosen app to the picker callback. */
private class AppPickAction(
    private val onPick: (AppInfo) -> Unit,
    private val app: AppInfo
) : () -> Unit {
    /**
     * Reports the app fixed at construction on every click.
     */
    override fun invoke() = onPick(app)
}
