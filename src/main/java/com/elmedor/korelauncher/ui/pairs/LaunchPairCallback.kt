/*
 * Binds two apps into a no-argument callback that passes them to onLaunch in stored order.
 */
package com.elmedor.korelauncher.ui.pairs

import com.elmedor.korelauncher.data.AppInfo

internal class LaunchPairCallback(
    private val onLaunch: (AppInfo, AppInfo) -> Unit, private val first: AppInfo, private val second: AppInfo,
) : () -> Unit {
    override fun invoke() = onLaunch(first, second)
}
