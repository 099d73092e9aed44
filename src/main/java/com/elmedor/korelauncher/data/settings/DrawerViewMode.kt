package com.elmedor.korelauncher.data.settings

import androidx.annotation.StringRes
import com.elmedor.korelauncher.R

/** How the app drawer arranges its apps: as a grid or a list. */
enum class DrawerViewMode(@StringRes val labelRes: Int) {
    /**
     * GRID is declared first, so it has ordinal 0.
     */
    GRID(R.string.view_grid),
    LIST(R.string.view_list),
}
