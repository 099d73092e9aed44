package com.elmedor.korelauncher.ui.home

import androidx.compose.runtime.compositionLocalOf

/**
 * Fixed logical grid rows for the home layouts.
 */
const val HOME_GRID_ROWS = 5

/**
 * Yields HOME_GRID_ROWS unless a provider higher in the composition supplies another count.
 */
val LocalHomeGridRows = compositionLocalOf { HOME_GRID_ROWS }
