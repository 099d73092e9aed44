package com.elmedor.korelauncher.ui

/**
 * Turns each upstream value (a tick) into whether focus mode is active at that moment, read from
 * the view model's current settings, so a focus window that opens or closes shows without a
 * settings change.
 */
class BooleanFlowCollector<T>(
    private val downstream: kotlinx.coroutines.flow.FlowCollector<Boolean>,
    private val viewModel: LauncherViewModel,
) : kotlinx.coroutines.flow.FlowCollector<T> {
    override suspend fun emit(value: T) {
        // The tick's own value is not used; only the time it arrives matters.
        downstream.emit(viewModel.isFocusActive())
    }
}
