package com.elmedor.korelauncher.data.settings

import androidx.annotation.StringRes
import com.elmedor.korelauncher.R

/** What happens to an app icon when it is removed from the home screen. */
enum class RemovalAnimation(@StringRes val labelRes: Int) {
    /**
     * NONE sits first, so ordinal zero means removal without an animation.
     */
    NONE(R.string.removal_anim_none),
    PIXEL_BURST(R.string.removal_anim_pixel),
    BLACK_HOLE(R.string.removal_anim_blackhole),
}
