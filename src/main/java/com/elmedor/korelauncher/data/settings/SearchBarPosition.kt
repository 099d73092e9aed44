package com.elmedor.korelauncher.data.settings

import androidx.annotation.StringRes
import com.elmedor.korelauncher.R

/** Where the home screen's app-search bar is pinned. */
enum class SearchBarPosition(@StringRes val labelRes: Int) {
    /**
     * Only two positions exist; TOP holds ordinal zero as the first entry.
     */
    TOP(R.string.searchpos_top),
    BOTTOM(R.string.searchpos_bottom),
}
