package com.elmedor.korelauncher.data.settings

import androidx.annotation.StringRes
import com.elmedor.korelauncher.R

/** The folder theme colour.
 *  [argb] == 0 marks [GLASS]; the rest are ARGB colour values stored as a long. */
enum class FolderColor(@StringRes val labelRes: Int, val argb: Long) {
    /**
     * Zero is a marker, not a colour. As transparent black, no real colour may use it.
     */
    GLASS(R.string.folder_color_glass, 0L),
    /**
     * Values are 0xAARRGGBB with opaque alpha, held as Long because they exceed the Int range.
     */
    INDIGO(R.string.accent_indigo, 0xFF5564F0L),
    VIOLET(R.string.accent_violet, 0xFF7C4DFFL),
    SKY(R.string.accent_sky, 0xFF0EA5E9L),
    EMERALD(R.string.accent_emerald, 0xFF10B981L),
    AMBER(R.string.accent_amber, 0xFFF59E0BL),
    ROSE(R.string.accent_rose, 0xFFF43F5EL),
    GRAPHITE(R.string.folder_color_graphite, 0xFF3A3A44L),
}
