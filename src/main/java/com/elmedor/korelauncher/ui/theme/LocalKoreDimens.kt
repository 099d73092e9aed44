/*
 * Defines the default dimension set and the composition local that KoreTheme fills; JvmName puts
 * both into the JVM class KoreDimensKt.
 */
@file:JvmName("KoreDimensKt")

package com.elmedor.korelauncher.ui.theme

import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.unit.dp

val DefaultKoreDimens =
    KoreDimens(
        spaceXs = 4.dp,
        spaceSm = 8.dp,
        spaceMd = 12.dp,
        spaceLg = 16.dp,
        spaceXl = 24.dp,
        space2xl = 32.dp,
        radiusSm = 10.dp,
        radiusMd = 16.dp,
        radiusLg = 24.dp,
        radiusXl = 32.dp,
        iconSize = 24.dp,
        iconSizeLarge = 28.dp,
        appIconSize = 54.dp,
        gridIconSize = 76.dp,
        appCellMinWidth = 80.dp,
        touchTarget = 48.dp,
    )

/**
 * Reads outside any KoreTheme fall back to DefaultKoreDimens; being static, a new provided value
 * recomposes the whole subtree.
 */
val LocalKoreDimens = staticCompositionLocalOf { DefaultKoreDimens }
