package com.elmedor.korelauncher.data.settings

import androidx.annotation.StringRes
import com.elmedor.korelauncher.R

/** Home-screen clock text size and its font scale. */
enum class ClockSize(@StringRes val labelRes: Int, val fontScale: Float) {
    /**
     * fontScale is relative to MEDIUM at 1.0, so SMALL is 65% and LARGE 130%.
     */
    SMALL(R.string.clock_size_small, 0.65f),
    MEDIUM(R.string.clock_size_medium, 1.0f),
    LARGE(R.string.clock_size_large, 1.3f),
}
