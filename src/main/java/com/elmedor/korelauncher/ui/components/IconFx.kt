package com.elmedor.korelauncher.ui.components

/**
 * Special-effect settings for app tiles.
 */
data class IconFx(
    val enabled: Boolean = false,
    val tiltX: Float = 0f,     // perspective tilt
    val tiltY: Float = 0f,
    val gloss: Float = 0f,     // strength of the specular highlight
    val lightAngle: Float = 45f, // light source angle in degrees
    val ambient: Float = 0f,   // soft drop shadow beneath the tile
    val vignette: Float = 0f,  // darkened corner depth
    val rim: Float = 0f        // inner-light / inner-shade edge strength
) {
    /**
     * lightAngle alone never activates effects. Tilt counts in either sign, but negative gloss,
     * ambient, vignette or rim values do not.
     */
    val active get() = enabled &&
        (tiltX != 0f || tiltY != 0f || gloss > 0f || ambient > 0f || vignette > 0f || rim > 0f)
}
