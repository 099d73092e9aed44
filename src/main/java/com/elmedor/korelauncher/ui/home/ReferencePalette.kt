/*
 * Groups the colors used to draw a home screen style with a flag saying whether its background is
 * opaque.
 */
package com.elmedor.korelauncher.ui.home

import androidx.compose.ui.graphics.Color

internal data class ReferencePalette(
    val background: Color,
    val card: Color,
    val cardAlt: Color,
    val text: Color,
    val muted: Color,
    val accent: Color,
    val outline: Color,
    val opaqueBackground: Boolean,
)
