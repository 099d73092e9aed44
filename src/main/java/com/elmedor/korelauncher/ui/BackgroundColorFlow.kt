/*
 * Turns a flow of background type and source pairs into nullable unsigned colors by collecting it
 * through BackgroundColorCollector with the view model.
 */
package com.elmedor.korelauncher.ui

class BackgroundColorFlow(private val source: kotlinx.coroutines.flow.Flow<kotlin.Pair<com.elmedor.korelauncher.data.settings.BackgroundType, String>>, private val viewModel: LauncherViewModel) : kotlinx.coroutines.flow.Flow<kotlin.Long?> {
    override suspend fun collect(collector: kotlinx.coroutines.flow.FlowCollector<Long?>) {
        source.collect(BackgroundColorCollector(collector, viewModel))
    }
}
