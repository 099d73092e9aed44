package com.elmedor.korelauncher.data.icons

import androidx.compose.ui.graphics.ImageBitmap

/** An installed icon pack, as discovered on the device. */
data class IconPackInfo(
    val packageName: String,
    val label: String,
    val icon: ImageBitmap?,
)
