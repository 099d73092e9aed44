/*
 * Disposal result that passes null to the callback the state holds when dispose runs, not when
 * created.
 */
package com.elmedor.korelauncher.ui.home

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.State
import com.elmedor.korelauncher.data.WidgetStack

private class CurrentOnViewDisposable(
    private val currentOnView: State<(WidgetStack?) -> Unit>
) : DisposableEffectResult {
    override fun dispose() = currentOnView.value(null)
}
