/*
 * Finds an icon's dominant colour for its backdrop, or null when that lookup throws.
 */
package com.elmedor.korelauncher.ui.components

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap

internal suspend fun rememberIconBackdropColor(bitmap: ImageBitmap): Color? {
    return runCatching {
        iconDominantColor(bitmap)
    }.getOrNull()
}
