/*
 * Lists the four drawer structures, each tied to a label string resource.
 */
package com.elmedor.korelauncher.data.settings

import androidx.annotation.StringRes
import com.elmedor.korelauncher.R

/**
 * Physical structure of the app drawer.
 */
enum class DrawerLayout(@StringRes val labelRes: Int) {
    /**
     * Declaration order fixes ordinals and iteration order.
     */
    KORE(R.string.drawer_layout_kore),
    APP_LIBRARY(R.string.drawer_layout_library),
    CATEGORY_DOCK(R.string.drawer_layout_cat_dock),
    CATEGORY_LIST(R.string.drawer_layout_cat_list),
}
