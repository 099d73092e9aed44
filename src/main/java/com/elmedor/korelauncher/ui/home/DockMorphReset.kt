/*
 * Disposal result that resets the shared morph state's bounds to Rect.Zero when the effect is
 * disposed.
 */
package com.elmedor.korelauncher.ui.home

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.ui.geometry.Rect

import com.elmedor.korelauncher.ui.components.DockMorphState

class DockMorphReset(private val dockMorph: DockMorphState) : DisposableEffectResult {
    override fun dispose() { dockMorph.bounds = Rect.Zero }
}
