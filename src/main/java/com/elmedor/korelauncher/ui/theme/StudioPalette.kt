package com.elmedor.korelauncher.ui.theme

import com.elmedor.korelauncher.data.settings.AccentChoice

/** A named color palette offered in the studio, with its matching accent. */
internal data class StudioPalette(
    val name: String,
    val colors: List<Long>,
    val accent: AccentChoice,
)
