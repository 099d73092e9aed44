package com.elmedor.korelauncher.data.settings

import androidx.annotation.StringRes
import com.elmedor.korelauncher.R

/** Hour display format for the home-screen clock. */
enum class ClockHourFormat(@StringRes val labelRes: Int) {
    /**
     * H12 and H24 name a fixed format; SYSTEM names none.
     */
    SYSTEM(R.string.clock_hour_system),
    H12(R.string.clock_hour_12),
    H24(R.string.clock_hour_24),
}
