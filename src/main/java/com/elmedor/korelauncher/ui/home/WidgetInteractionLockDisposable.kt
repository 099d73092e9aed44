/*
 * Disposal result that reports the widget interaction lock as released by passing false to its
 * callback.
 */
package com.elmedor.korelauncher.ui.home

import androidx.compose.runtime.DisposableEffectResult

internal class WidgetInteractionLockDisposable(
    private val onWidgetInteractionLockChanged: (Boolean) -> Unit
) : DisposableEffectResult {
    override fun dispose() = onWidgetInteractionLockChanged(false)
}
