/*
 * Wraps viewModel.loadAppUsage as a suspending function value that only a coroutine can call, and
 * null package names pass straight through.
 */
package com.elmedor.korelauncher.ui

import com.elmedor.korelauncher.data.AppUsageInfo

internal class LoadAppUsageRef(
    private val viewModel: LauncherViewModel
) : suspend (String?) -> AppUsageInfo {
    override suspend fun invoke(packageName: String?): AppUsageInfo {
        return viewModel.loadAppUsage(packageName)
    }
}
