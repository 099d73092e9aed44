/*
 * Single-slot bitmap cache with a key string, both volatile for cross-thread visibility.
 */
package com.elmedor.korelauncher.ui.settings

import androidx.compose.ui.graphics.ImageBitmap

private object PreviewWallpaperCache { @Volatile var image: ImageBitmap? = null; @Volatile var key: String? = null }
