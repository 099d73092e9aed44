package com.elmedor.korelauncher.data.settings

import androidx.annotation.StringRes
import com.elmedor.korelauncher.R

/** How the drawer scrolls: one continuous list, or discrete pages. */
enum class DrawerScrollMode(@StringRes val labelRes: Int) {
    /**
     * CONTINUOUS uses the list label and PAGED the pages label.
     */
    CONTINUOUS(R.string.drawer_scroll_list),
    PAGED(R.string.drawer_scroll_pages),
}
