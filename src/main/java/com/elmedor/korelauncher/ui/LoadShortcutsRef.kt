/*
 * Adapts the view model's suspending shortcut loading into a suspend function mapping an AppInfo
 * to a list of AppShortcut, so callers need a coroutine.
 */
package com.elmedor.korelauncher.ui

import com.elmedor.korelauncher.data.AppInfo
import com.elmedor.korelauncher.data.AppShortcut

internal class LoadShortcutsRef(
    private val viewModel: LauncherViewModel,
) : suspend (AppInfo) -> List<AppShortcut> {
    override suspend fun invoke(info: AppInfo): List<AppShortcut> =
        viewModel.loadShortcuts(info)
}
