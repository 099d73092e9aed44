package com.elmedor.korelauncher.ui.components

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.layer.GraphicsLayer

/**
 * Carries what a surface needs for its liquid-glass backdrop: the [GraphicsLayer] it samples and
 * the position of that layer.
 *
 * @property layer The backdrop's [GraphicsLayer].
 * @property screenPosition Position of the backdrop layer; defaults to [Offset.Zero] until set.
 */
class LiquidGlassBackdrop(val layer: GraphicsLayer) {
    /**
     * Mutable so the position can be updated while the same layer is kept.
     */
    var screenPosition: Offset = Offset.Zero
}
