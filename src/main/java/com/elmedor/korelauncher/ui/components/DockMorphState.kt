package com.elmedor.korelauncher.ui.components

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Rect

/**
 * Shared state that lets the dock "morph" into the app drawer.
 *
 * Holds the dock's bounds and corner radius, plus [openFraction] going 0 -> 1 as the drawer opens.
 */
class DockMorphState {
    /** Dock bounds; Rect.Zero until set. */
    var bounds: Rect by mutableStateOf(Rect.Zero)

    /** Dock surface corner radius, matched so the morph is seamless. */
    var cornerRadiusPx: Float by mutableFloatStateOf(0f)

    /** 0f (dock) .. 1f (full screen). */
    var openFraction: () -> Float = { 0f }

    /**
     * Both sides must exceed 1 px, so the initial Rect.Zero or a collapsed layout counts as unset.
     */
    val hasBounds: Boolean
        get() = bounds.width > 1f && bounds.height > 1f
}
