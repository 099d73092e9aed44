/*
 * When the Compose disposable effect ends, clears the host's toggle callback and resets its
 * registered flag.
 */
package com.elmedor.korelauncher.ui.settings

import androidx.compose.runtime.DisposableEffectResult

internal class SettingsToggleDisposer(private val host: SettingsRowToggleHost) : DisposableEffectResult {
    override fun dispose() {
        host.onToggle = null
        host.registered = false
    }
}
