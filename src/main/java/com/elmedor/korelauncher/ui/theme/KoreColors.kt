/*
 * Defines the launcher's own color palette as an immutable set of fourteen named values, with one
 * dark and one light instance. Composables reach whichever palette is in effect through
 * LocalKoreColors, which falls back to the dark set when no provider sits above them. The isDark
 * flag travels with each palette, so code holding only the palette can tell which variant it has.
 */
package com.elmedor.korelauncher.ui.theme

import androidx.compose.runtime.Immutable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

@Immutable
data class KoreColors(
    val background: Color,
    val surface: Color,
    val surfaceVariant: Color,
    val surfaceTranslucent: Color,
    val surfaceGlass: Color,
    val onBackground: Color,
    val onSurface: Color,
    val onSurfaceMuted: Color,
    val accent: Color,
    val onAccent: Color,
    val outline: Color,
    val scrim: Color,
    val danger: Color,
    val isDark: Boolean,
)

/**
 * The dark palette, which is also the default that LocalKoreColors returns when nothing has been
 * provided.
 */
val KoreDarkColors =
    KoreColors(
        background = Color(0xFF0B0B0F),
        surface = Color(0xFF16161C),
        surfaceVariant = Color(0xFF22222B),
        surfaceTranslucent = Color(0x3322222B),
        surfaceGlass = Color(0x881C1C24),
        onBackground = Color(0xFFF4F4F7),
        onSurface = Color(0xFFEDEDF2),
        onSurfaceMuted = Color(0xFF9A9AA8),
        accent = Color(0xFF7C8CFF),
        onAccent = Color(0xFF0B0B0F),
        outline = Color(0x1FFFFFFF),
        scrim = Color(0x99000000),
        danger = Color(0xFFFF6B81),
        isDark = true,
    )

/**
 * The light palette, with the same fields as the dark set and isDark set to false.
 */
val KoreLightColors =
    KoreColors(
        background = Color(0xFFF6F6F9),
        surface = Color(0xFFFFFFFF),
        surfaceVariant = Color(0xFFECECF1),
        surfaceTranslucent = Color(0x33FFFFFF),
        surfaceGlass = Color(0x88FFFFFF),
        onBackground = Color(0xFF14141A),
        onSurface = Color(0xFF1C1C24),
        onSurfaceMuted = Color(0xFF6B6B79),
        accent = Color(0xFF5564F0),
        onAccent = Color(0xFFFFFFFF),
        outline = Color(0x14000000),
        scrim = Color(0x66000000),
        danger = Color(0xFFE23A52),
        isDark = false,
    )

/**
 * Because the local is static, supplying a different palette recomposes the whole subtree below
 * the provider instead of only the readers.
 */
val LocalKoreColors = staticCompositionLocalOf { KoreDarkColors }
