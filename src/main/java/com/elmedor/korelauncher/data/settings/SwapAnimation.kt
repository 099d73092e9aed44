package com.elmedor.korelauncher.data.settings

import com.elmedor.korelauncher.R

/** How the page pager animates while swiping to an adjacent page. */
enum class SwapAnimation(val labelRes: Int) {
    INSTANT(R.string.swap_anim_instant),
    FIGURE8(R.string.swap_anim_figure8),
    SLINGSHOT(R.string.swap_anim_slingshot),
}
