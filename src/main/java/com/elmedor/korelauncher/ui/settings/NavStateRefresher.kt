package com.elmedor.korelauncher.ui.settings

import androidx.compose.animation.core.SeekableTransitionState

// Settles the navigation transition back on its current state in SettingsAdaptiveScaffold.
private class NavStateRefresher(private val navState: SeekableTransitionState<String?>) {
    suspend fun refresh() {
        // Any exception, including cancellation, is swallowed, so a failed settle never reaches
        // the caller.
        runCatching { navState.animateTo(navState.currentState) }
    }
}
