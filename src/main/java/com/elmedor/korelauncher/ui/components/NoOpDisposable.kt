package com.elmedor.korelauncher.ui.components

import androidx.compose.runtime.DisposableEffectResult

/**
 * An effect result whose dispose does nothing, because there is nothing to release.
 */
class NoOpDisposable : DisposableEffectResult {
    override fun dispose() {}
}
