package com.elmedor.korelauncher.ui.theme

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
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

/**
 * Provides a Kore theme to the composition: the Kore-native tokens via the
 * composition locals ([LocalKoreColors], [LocalKoreDimens],
 * [LocalKoreTypography]) AND a Material3 [MaterialTheme] mapped from them, so
 * stock Material3 widgets render in the theme's accent/surface/type.
 *
 * Only some Material slots are mapped; the rest keep Material's defaults.
 */
@Composable
fun KoreTheme(
    colors: KoreColors,
    dimens: KoreDimens = DefaultKoreDimens,
    typography: KoreTypography = DefaultKoreTypography,
    content: @Composable () -> Unit,
) {
    // The Kore locals wrap MaterialTheme, so content sees both the Kore tokens and the Material
    // theme mapped from the same values.
    CompositionLocalProvider(
        LocalKoreColors provides colors,
        LocalKoreDimens provides dimens,
        LocalKoreTypography provides typography,
    ) {
        // The scheme and Typography are rebuilt from the Kore tokens whenever this runs, so
        // changing a token also updates the matching Material slot.
        MaterialTheme(
            colorScheme = colors.toMaterialColorScheme(),
            typography = colors.toMaterialTypography(typography),
            content = content,
        )
    }
}

/**
 * Maps the Kore tokens onto Material3's roles: accent is "primary",
 * background/surface/surfaceVariant keep their names, onSurface/onSurfaceVariant
 * are the two text tiers. Light/dark follows the theme's [KoreColors.isDark] flag.
 */
private fun KoreColors.toMaterialColorScheme(): ColorScheme {
    // The dark/light choice only affects Material slots not passed here, such as secondary and
    // error. Those take that base's defaults, so a wrong isDark leaves them in the other mode's
    // palette.
    return if (isDark) darkColorScheme(
        primary = accent,
        onPrimary = onAccent,
        background = background,
        onBackground = onBackground,
        surface = surface,
        onSurface = onSurface,
        surfaceVariant = surfaceVariant,
        onSurfaceVariant = onSurfaceMuted,
        outline = outline,
    ) else lightColorScheme(
        primary = accent,
        onPrimary = onAccent,
        background = background,
        onBackground = onBackground,
        surface = surface,
        onSurface = onSurface,
        surfaceVariant = surfaceVariant,
        onSurfaceVariant = onSurfaceMuted,
        outline = outline,
    )
}

/**
 * Rebases Material's title, body and label slots on the theme's text styles
 * so Material widgets' text inherits the theme's size and color per role.
 * The other slots stay Material's defaults.
 */
private fun KoreColors.toMaterialTypography(t: KoreTypography) = Typography(
    titleLarge = t.titleLarge,
    titleMedium = t.title,
    bodyLarge = t.body,
    bodyMedium = t.bodyMuted,
    labelLarge = t.label,
    labelMedium = t.label,
    labelSmall = t.caption,
)
