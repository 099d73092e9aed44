/*
 * Adapts the view model into a suspend function value that yields widget provider groups.
 */
package com.elmedor.korelauncher.ui

import com.elmedor.korelauncher.ui.home.WidgetAppGroup

/** Bound reference to a LauncherViewModel function. */
class AllWidgetProvidersRef(private val viewModel: com.elmedor.korelauncher.ui.LauncherViewModel) :
    suspend () -> List<WidgetAppGroup> {
    /**
     * Callable only from a coroutine, since the view model call suspends.
     */
    override suspend operator fun invoke() = viewModel.allWidgetProviders()
}
