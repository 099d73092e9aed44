/*
 * Gives the icon with its background removed, or null when the removal throws.
 */
package com.elmedor.korelauncher.ui.components

import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.graphics.asImageBitmap

private suspend fun rememberForegroundIcon(bitmap: ImageBitmap): ImageBitmap? {
    return runCatching {
        // The bitmap passes through an Android bitmap for the removal and comes back as a Compose
        // bitmap.
        removeIconBackground(bitmap.asAndroidBitmap()).asImageBitmap()
    }.getOrNull()
}
