package com.elmedor.korelauncher.data.settings

import androidx.annotation.StringRes
import com.elmedor.korelauncher.R

/** Animated transition of the app drawer; each carries the name shown in the picker. */
enum class DrawerAnimation(@StringRes val labelRes: Int) {
    /**
     * MORPH is declared first and has ordinal 0. Reordering entries changes every ordinal.
     */
    MORPH(R.string.drawer_anim_morph),
    SLIDE(R.string.drawer_anim_slide),
    UNCORK(R.string.drawer_anim_uncork),
    VORTEX(R.string.drawer_anim_vortex),
    GENIE(R.string.drawer_anim_genie),
    UNFOLD(R.string.drawer_anim_unfold),
}
