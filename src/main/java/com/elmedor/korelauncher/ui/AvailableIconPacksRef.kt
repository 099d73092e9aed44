/*
 * Adapts the view model into a suspend function value that returns the available icon packs.
 */
package com.elmedor.korelauncher.ui

import com.elmedor.korelauncher.data.icons.IconPackInfo

/** Bound reference to a LauncherViewModel function. */
class AvailableIconPacksRef(private val viewModel: com.elmedor.korelauncher.ui.LauncherViewModel) :
    suspend () -> List<IconPackInfo> {
    /**
     * Callable only from a coroutine.
     */
    override suspend operator fun invoke() = viewModel.availableIconPacks()
}
