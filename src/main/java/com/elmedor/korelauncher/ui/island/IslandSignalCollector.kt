/*
 * Applies each incoming island signal to Compose state: a torch signal only sets the torch flag,
 * while any other signal becomes the transient signal.
 */
package com.elmedor.korelauncher.ui.island

import androidx.compose.runtime.MutableState
import com.elmedor.korelauncher.data.island.IslandSignal
import kotlinx.coroutines.flow.FlowCollector

class IslandSignalCollector(
    private val torchOnDelegate: MutableState<Boolean>,
    private val expandedDelegate: MutableState<Boolean>,
    private val assistantDelegate: MutableState<Boolean>,
    private val transientDelegate: MutableState<IslandSignal?>,
) : FlowCollector<IslandSignal> {
    override suspend fun emit(value: IslandSignal) {
        when (value) {
            is IslandSignal.Torch -> torchOnDelegate.value = value.on
            else -> {
                // Both flags are cleared before the signal is stored, so a new non-torch signal
                // also closes an open expanded or assistant view.
                expandedDelegate.value = false
                assistantDelegate.value = false
                transientDelegate.value = value
            }
        }
    }
}
