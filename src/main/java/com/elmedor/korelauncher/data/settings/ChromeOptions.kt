package com.elmedor.korelauncher.data.settings

/**
 * Customise chrome positioning.
 */
data class ChromeOptions(
    val searchIconHidden: Boolean = false,
    val pageDotsHidden: Boolean = false,
    val categoryRail: CategoryRailPlacement = CategoryRailPlacement.BOTTOM,
)
