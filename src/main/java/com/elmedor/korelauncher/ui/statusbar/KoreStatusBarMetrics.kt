/*
 * Bundles the status bar's layout sizes, in Dp plus one TextUnit font size, into one
 * value-compared data class.
 */
package com.elmedor.korelauncher.ui.statusbar

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit

data class KoreStatusBarMetrics(
    val height: Dp,
    val fontSize: TextUnit,
    val iconSize: Dp,
    val batteryHeight: Dp,
    val chipPaddingH: Dp,
    val chipPaddingV: Dp,
    val chipCorner: Dp,
    val itemSpacing: Dp,
)
