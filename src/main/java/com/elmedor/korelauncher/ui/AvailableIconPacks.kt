/*
 * Suspending callable that fetches the available icon packs from LauncherViewModel.
 */
package com.elmedor.korelauncher.ui

import com.elmedor.korelauncher.data.icons.IconPackInfo

internal class AvailableIconPacks(private val viewModel: LauncherViewModel) {
    suspend operator fun invoke(): List<IconPackInfo> = viewModel.availableIconPacks()
}
