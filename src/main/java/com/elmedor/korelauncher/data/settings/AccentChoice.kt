/*
 * Each accent pairs a string-resource label with two Compose colors, one used for light appearance
 * and one for dark, in declaration order.
 */
package com.elmedor.korelauncher.data.settings

import androidx.compose.ui.graphics.Color
import com.elmedor.korelauncher.R

/** Named accent palettes, each with a light and a dark variant. */
@Suppress("unused")
enum class AccentChoice(val labelRes: Int, val light: Color, val dark: Color) {
    /**
     * Color here takes a packed ARGB value, and the leading FF byte on every entry makes each
     * variant fully opaque.
     */
    INDIGO(R.string.accent_indigo, Color(0xFF5564F0), Color(0xFF7C8CFF)),
    VIOLET(R.string.accent_violet, Color(0xFF7C4DFF), Color(0xFFB39DFF)),
    SKY(R.string.accent_sky, Color(0xFF0EA5E9), Color(0xFF5FD0FF)),
    EMERALD(R.string.accent_emerald, Color(0xFF10B981), Color(0xFF4FE0AE)),
    AMBER(R.string.accent_amber, Color(0xFFF59E0B), Color(0xFFFFC34D)),
    ROSE(R.string.accent_rose, Color(0xFFF43F5E), Color(0xFFFF7088)),
}
