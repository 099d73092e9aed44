/*
 * Holds the spacing, corner-radius, icon and touch-size tokens that KoreTheme provides to
 * composables through LocalKoreDimens.
 */
package com.elmedor.korelauncher.ui.theme

import androidx.compose.ui.unit.Dp

/**
 * All fields are Dp values, and DefaultKoreDimens supplies the standard set.
 */
data class KoreDimens(
    val spaceXs: Dp,
    val spaceSm: Dp,
    val spaceMd: Dp,
    val spaceLg: Dp,
    val spaceXl: Dp,
    val space2xl: Dp,
    val radiusSm: Dp,
    val radiusMd: Dp,
    val radiusLg: Dp,
    val radiusXl: Dp,
    val iconSize: Dp,
    val iconSizeLarge: Dp,
    val appIconSize: Dp,
    val gridIconSize: Dp,
    val appCellMinWidth: Dp,
    val touchTarget: Dp,
)
