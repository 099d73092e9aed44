/*
 * Three fixed dark colors, kept as named constants on a singleton.
 */
package com.elmedor.korelauncher.ui.home

import androidx.compose.ui.graphics.Color

object SignatureThemeColors {
    val blueprint = Color(0xFF0B2A3A)
    val transit = Color(0xFF10131A)
    val tape = Color(0xFF17140F)
}
