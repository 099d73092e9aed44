package com.elmedor.korelauncher.data.settings

import androidx.annotation.StringRes
import com.elmedor.korelauncher.R

/**
 * The container drawn behind each home-grid icon.
 */
enum class IconBackdrop(@StringRes val labelRes: Int) {
    /** No backdrop — the icon floats, read against the wallpaper. */
    NONE(R.string.icon_backdrop_none),

    /** A flat dark scrim. */
    DARK(R.string.icon_backdrop_dark),

    /** A solid tint pulled from the icon's own artwork. */
    ADAPTIVE(R.string.icon_backdrop_adaptive),

    /** Background blur behind a translucent fill. */
    FROSTED(R.string.icon_backdrop_frosted),

    /** Translucent glass fill with a liquid rim. */
    LIQUID(R.string.icon_backdrop_liquid),
}
