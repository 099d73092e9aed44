package com.elmedor.korelauncher.ui.island

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/** Visual (icon + label + tint) for a signal. */
internal data class SignalVisual(val icon: ImageVector, val label: String, val tint: Color)
