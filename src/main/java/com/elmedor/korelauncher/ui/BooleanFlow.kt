/*
 * Yields Booleans by collecting any source flow through BooleanFlowCollector, which receives the
 * downstream collector and view model.
 */
package com.elmedor.korelauncher.ui

class BooleanFlow(private val source: kotlinx.coroutines.flow.Flow<Any?>, private val viewModel: LauncherViewModel) : kotlinx.coroutines.flow.Flow<Boolean> {
    override suspend fun collect(collector: kotlinx.coroutines.flow.FlowCollector<Boolean>) {
        source.collect(BooleanFlowCollector(collector, viewModel))
    }
}
