/*
 * Adapts the view model's suspending usage lookup into a suspend function from a package name to
 * AppUsageInfo, so callers need a coroutine.
 */
package com.elmedor.korelauncher.ui

import com.elmedor.korelauncher.data.AppUsageInfo

internal class LoadAppUsageRef(
    private val viewModel: LauncherViewModel,
) : suspend (String) -> AppUsageInfo {
    override suspend fun invoke(packageName: String): AppUsageInfo =
        viewModel.loadAppUsage(packageName)
}
