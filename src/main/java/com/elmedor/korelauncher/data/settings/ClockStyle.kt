/*
 * Lists the selectable typefaces for the home-screen clock, pairing each with a label string
 * resource.
 */
package com.elmedor.korelauncher.data.settings

import androidx.annotation.StringRes
import com.elmedor.korelauncher.R

/** Visual style for the home-screen time typeface. */
enum class ClockStyle(@StringRes val labelRes: Int) {
    /**
     * Declaration order fixes each entry's ordinal and its position when the entries are iterated,
     * so inserting or reordering styles changes both.
     */
    PANCHANG(R.string.clock_style_panchang),
    SF_NUMERIC(R.string.clock_style_sf_numeric),
    SF_SOFT(R.string.clock_style_sf_soft),
    SF_ROUNDED(R.string.clock_style_sf_rounded),
    SF_RAIL(R.string.clock_style_sf_rail),
    SF_RAIL_ROUNDED(R.string.clock_style_sf_rail_rounded),
    SF_STENCIL(R.string.clock_style_sf_stencil),
    SF_ADAPTIVE(R.string.clock_style_sf_adaptive),
    SF_ADAPTIVE_SOFT(R.string.clock_style_sf_adaptive_soft),
    SF_COMPACT(R.string.clock_style_sf_compact),
    NEW_YORK(R.string.clock_style_new_york),
    NEW_YORK_SOFT(R.string.clock_style_new_york_soft),
    ADT_SLAB(R.string.clock_style_adt_slab),
    ADT_SLAB_SOFT(R.string.clock_style_adt_slab_soft),
    LED(R.string.clock_style_led),
    PANDORA(R.string.clock_style_pandora),
    ROUNDED(R.string.clock_style_rounded),
    TALL(R.string.clock_style_tall),
    SERIF(R.string.clock_style_serif),
    LIGHT(R.string.clock_style_light),
    DISPLAY(R.string.clock_style_display),
    STACKED(R.string.clock_style_stacked),
    NUNITO(R.string.clock_style_nunito),
    /**
     * Although it is named DEFAULT, this entry is declared last and carries nothing beyond its
     * label, so the enum itself gives it no special role.
     */
    DEFAULT(R.string.clock_style_default),
}
