/*
 * Groups the pill's width, height and corner size into one comparable value.
 */
package com.elmedor.korelauncher.ui.island

import androidx.compose.ui.unit.Dp

internal data class IslandSize(val width: Dp, val height: Dp, val corner: Dp)
