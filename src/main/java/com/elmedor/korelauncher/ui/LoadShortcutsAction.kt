/*
 * Suspending callback that returns an app's shortcuts by delegating to loadShortcuts, so callers
 * must invoke it from a coroutine.
 */
package com.elmedor.korelauncher.ui

import com.elmedor.korelauncher.data.AppInfo
import com.elmedor.korelauncher.data.AppShortcut

private class LoadShortcutsAction(
    private val viewModel: LauncherViewModel,
) : suspend (AppInfo) -> List<AppShortcut> {
    override suspend fun invoke(info: AppInfo): List<AppShortcut> = viewModel.loadShortcuts(info)
}
