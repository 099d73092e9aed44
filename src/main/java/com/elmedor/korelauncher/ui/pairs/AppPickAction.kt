/*
 * Binds one app to a pick callback so it can be passed as a no-argument action.
 */
package com.elmedor.korelauncher.ui.pairs

import com.elmedor.korelauncher.data.AppInfo

internal class AppPickAction(
    private val onPick: (AppInfo) -> Unit,
    private val app: AppInfo,
) : () -> Unit {
    override fun invoke() {
        this.onPick(this.app)
    }
}
