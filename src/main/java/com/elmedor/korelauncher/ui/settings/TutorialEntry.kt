package com.elmedor.korelauncher.ui.settings

import androidx.annotation.StringRes
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/** One topic row in the tutorials list. */
internal data class TutorialEntry(
    val icon: ImageVector,
    val tint: Color,
    @StringRes val titleRes: Int,
    @StringRes val bodyRes: Int
)
