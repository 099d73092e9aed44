package com.elmedor.korelauncher.ui.theme

import androidx.compose.ui.text.TextStyle

/**
 * Kore's type scale. Themes may keep the defaults or override any of these to
 * change the launcher's type character.
 */
data class KoreTypography(
    val clock: TextStyle,
    val clockDate: TextStyle,
    val titleLarge: TextStyle,
    val title: TextStyle,
    val body: TextStyle,
    val bodyMuted: TextStyle,
    val label: TextStyle,
    val caption: TextStyle,
)
