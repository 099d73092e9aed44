package com.elmedor.korelauncher.ui.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable

/**
 * Reads the current theme locals; ReadOnlyComposable getters only read composition state, never
 * emit UI.
 */
object KoreTheme {
    val colors: KoreColors
        @Composable
        @ReadOnlyComposable
        get() = LocalKoreColors.current

    val dimens: KoreDimens
        @Composable
        @ReadOnlyComposable
        get() = LocalKoreDimens.current

    val typography: KoreTypography
        @Composable
        @ReadOnlyComposable
        get() = LocalKoreTypography.current
}
