/*
 * Holds two fixed Compose colors as shared named constants.
 */
package com.elmedor.korelauncher.ui.home

import androidx.compose.ui.graphics.Color

object DashboardThemeColors {
    val skyline = Color(0xFF0B0F16)

    val marble = Color(0xFFF3F3F1)
}
