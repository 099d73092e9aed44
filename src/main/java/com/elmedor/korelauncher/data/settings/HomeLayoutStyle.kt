package com.elmedor.korelauncher.data.settings

import androidx.annotation.StringRes
import com.elmedor.korelauncher.R

/**
 * A home-screen layout style. [GRID] is the normal icon grid; the others are alternative arrangements.
 */
enum class HomeLayoutStyle(@StringRes val labelRes: Int, @StringRes val descRes: Int) {
    /**
     * Each style carries both a label and a description string, so a new style needs both
     * resources.
     */
    GRID(R.string.home_layout_grid, R.string.home_layout_grid_desc),
    LIST(R.string.home_layout_list, R.string.home_layout_list_desc),
    RING(R.string.home_layout_ring, R.string.home_layout_ring_desc),
    CAROUSEL(R.string.home_layout_carousel, R.string.home_layout_carousel_desc),
}
