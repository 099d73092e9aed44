/*
 * Suspending function object that returns whatever the view model's allWidgetProviders yields;
 * because invoke is suspend, callers must run it inside a coroutine.
 */
package com.elmedor.korelauncher.ui

import com.elmedor.korelauncher.ui.home.WidgetAppGroup

private class AllWidgetProvidersLoader(private val viewModel: LauncherViewModel) : suspend () -> List<WidgetAppGroup> {
    override suspend fun invoke(): List<WidgetAppGroup> = viewModel.allWidgetProviders()
}
