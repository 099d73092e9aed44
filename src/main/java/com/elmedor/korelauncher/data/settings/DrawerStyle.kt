/*
 * Two opening styles for the app drawer, each with a label string resource.
 */
package com.elmedor.korelauncher.data.settings

import androidx.annotation.StringRes
import com.elmedor.korelauncher.R

/** How the app drawer opens. */
enum class DrawerStyle(@StringRes val labelRes: Int) {
    BOTTOM(R.string.drawer_style_bottom),
    PAGE(R.string.drawer_style_page),
}
