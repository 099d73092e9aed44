/*
 * Fixed colors for three canvas themes: grid and tategaki each define field, ink and accent, while
 * gauge defines only field and amber.
 */
package com.elmedor.korelauncher.ui.home

import androidx.compose.ui.graphics.Color

/** Colors for the canvas themes. */
object CanvasThemeColors {
    val gridField = Color(0xFFF2F1ED)
    val gridInk = Color(0xFF141414)
    val gridAccent = Color(0xFFE5341F)

    val tategakiField = Color(0xFF0E0E10)
    val tategakiInk = Color(0xFFEDEAE3)
    val tategakiAccent = Color(0xFFD8412F)

    val gaugeField = Color(0xFF05060A)
    val gaugeAmber = Color(0xFFFFB020)
}
