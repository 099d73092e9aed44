package com.elmedor.korelauncher.data.settings

import androidx.annotation.StringRes
import com.elmedor.korelauncher.R

/** Where the app label sits relative to its icon. */
enum class LabelPosition(@StringRes val labelRes: Int) {
    /** Below the icon. */
    BELOW(R.string.label_below),

    /** Above the icon. */
    ABOVE(R.string.label_above),
}
