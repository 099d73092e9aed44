/*
 * Holds a single named color constant, built from an ARGB value, for shared use.
 */
package com.elmedor.korelauncher.ui.home

import androidx.compose.ui.graphics.Color

object MnmlThemeColors {
    val verdant = Color(0xFF141810)
}
