package com.elmedor.korelauncher.data.settings

import androidx.annotation.StringRes
import com.elmedor.korelauncher.R

/** The morph animation the dynamic-island pill uses when it collapses/expands/morphs. */
enum class IslandAnimation(@StringRes val labelRes: Int) {
    SMOOTH(R.string.island_anim_smooth),
    MORPH(R.string.island_anim_morph),
    BOUNCE(R.string.island_anim_bounce),
    ELASTIC(R.string.island_anim_elastic),
    FLUID(R.string.island_anim_fluid),
    /**
     * The trailing semicolon is optional, since no members follow the constant list.
     */
    SNAPPY(R.string.island_anim_snappy);
}
