/*
 * Pins the first key of each emitted list to home, using the grid column count and the model's
 * effective home rows.
 */
package com.elmedor.korelauncher.ui

import kotlinx.coroutines.flow.FlowCollector

class NewAppPinCollector(private val model: LauncherViewModel) : FlowCollector<List<String>> {
    override suspend fun emit(value: List<String>) {
        // Emissions that arrive before settings have loaded are dropped, not queued.
        val settings = model.loadedSettings.value ?: return
        // An empty list pins nothing.
        if (settings.newAppsToHome && !settings.homeLayoutLocked) {
            value.firstOrNull()?.let { newest ->
                model.homeRepository.pin(
                    newest,
                    settings.gridColumns,
                    model.effectiveHomeRows(),
                )
            }
        }
    }
}
