package com.elmedor.korelauncher.ui.util

import android.content.res.Configuration
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.platform.LocalConfiguration

/** Are we running on a large screen (tablet / foldable inner / very wide phone)? */
@Composable
fun isLargeScreen(): Boolean {
    val cfg = LocalConfiguration.current
    // smallestScreenWidthDp ≥ 600 is the Android platform's own threshold for
    // identifying a large-screen device (tablet, generous foldable).
    if (cfg.smallestScreenWidthDp >= LARGE_SCREEN_SW_DP) return true
    // Fallback for screens reported as <600 smallest-width but with both
    // dimensions ≥600 (e.g. very-wide unfolded foldables).
    return cfg.screenWidthDp >= LARGE_SCREEN_SW_DP && cfg.screenHeightDp >= LARGE_SCREEN_SW_DP
}

/**
 * Currently in landscape orientation? True for orientation == LANDSCAPE,
 * which also covers reverse-landscape on phones.
 */
@Composable
@ReadOnlyComposable
fun isLandscape(): Boolean =
    LocalConfiguration.current.orientation == Configuration.ORIENTATION_LANDSCAPE

const val LARGE_SCREEN_SW_DP = 600
const val LARGE_SCREEN_DOCK_APPS = 8

/**
 * Number of columns to use in a drawer / page-based grid. Caller passes the "normal" phone
 * count (e.g. 5); on phones we bump it by 3 when in landscape and cap it by the screen width.
 * On large screens the count depends on the screen width only.
 */
@Composable
fun drawerGridColumns(phoneColumns: Int): Int {
    val cfg = LocalConfiguration.current
    // Phones in portrait keep the caller's count unchanged.
    if (!isLargeScreen()) {
        val landscape = cfg.orientation == Configuration.ORIENTATION_LANDSCAPE
        if (!landscape) return phoneColumns
        val landscapeMax = landscapePhoneColumns(cfg.screenWidthDp)
        // Example: 5 phone columns at 780dp wide gives min(8, 7) = 7; at 700dp it gives min(8, 6)
        // = 6.
        return minOf(phoneColumns + 3, landscapeMax)
    }
    // Large screens ignore phoneColumns and orientation; at 1000dp or wider the column count
    // matches the dock app count, 8.
    return when {
        cfg.screenWidthDp >= 1000 -> LARGE_SCREEN_DOCK_APPS
        cfg.screenWidthDp >= 760 -> 6
        else -> 5
    }
}

/**
 * Always 6 to 8, capping phoneColumns + 3 by landscape width.
 */
private fun landscapePhoneColumns(widthDp: Int): Int =
    when {
        widthDp >= 900 -> 8
        widthDp >= 740 -> 7
        else -> 6
    }
