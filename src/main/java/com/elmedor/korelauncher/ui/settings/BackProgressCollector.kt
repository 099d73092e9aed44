package com.elmedor.korelauncher.ui.settings

import androidx.activity.BackEventCompat
import androidx.compose.animation.core.SeekableTransitionState
import kotlinx.coroutines.flow.FlowCollector

// Drives the back-gesture collector body in SettingsAdaptiveScaffold.
private class BackProgressCollector(
    private val motion: Boolean,
    private val navState: SeekableTransitionState<String?>
) : FlowCollector<BackEventCompat> {
    /**
     * Progress is clamped to 0..1 before seeking. With motion off, back events are ignored and the
     * transition does not move.
     */
    override suspend fun emit(value: BackEventCompat) {
        // A null target seeks towards the root page.
        if (motion) navState.seekTo(fraction = value.progress.coerceIn(0f, 1f), targetState = null)
    }
}
