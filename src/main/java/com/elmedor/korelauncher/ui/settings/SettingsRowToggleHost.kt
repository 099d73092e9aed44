package com.elmedor.korelauncher.ui.settings

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

// Observable quick-toggle state shared between a settings row and its toggle button.
class SettingsRowToggleHost {
    /**
     * This is a plain property, not snapshot state, so replacing the callback triggers no
     * recomposition.
     */
    var onToggle: (() -> Unit)? = null
    var registered by mutableStateOf(false)
    var enabled by mutableStateOf(true)
    var rowPressed by mutableStateOf(false)
}
