/*
 * Holds one shortcut's id, package, label and optional icon bitmap.
 */
package com.elmedor.korelauncher.data

import androidx.compose.ui.graphics.ImageBitmap

data class AppShortcut(
    val id: String,
    val packageName: String,
    val label: String,
    val icon: ImageBitmap?
)
