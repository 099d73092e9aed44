package com.elmedor.korelauncher.data.settings

import androidx.annotation.StringRes
import com.elmedor.korelauncher.R

/** How the home-screen clock is horizontally aligned. */
enum class ClockAlignment(@StringRes val labelRes: Int) {
    /**
     * Each value supplies its own picker label through labelRes.
     */
    START(R.string.clock_align_start),
    CENTER(R.string.clock_align_center),
    END(R.string.clock_align_end),
}
