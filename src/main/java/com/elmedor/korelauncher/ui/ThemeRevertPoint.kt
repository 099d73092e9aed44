/*
 * The theme and background a theme change replaced, which revertTheme puts back.
 */
package com.elmedor.korelauncher.ui

import com.elmedor.korelauncher.data.settings.BackgroundType

data class ThemeRevertPoint(
    val themeId: String,
    val backgroundType: BackgroundType,
    val backgroundSource: String,
)
