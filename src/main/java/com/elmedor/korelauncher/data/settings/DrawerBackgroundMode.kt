package com.elmedor.korelauncher.data.settings

import androidx.annotation.StringRes
import com.elmedor.korelauncher.R

/** Backdrop of the app drawer: default, an image or a colour. */
enum class DrawerBackgroundMode(@StringRes val labelRes: Int) {
    /**
     * IMAGE and COLOR each imply a backdrop value; DEFAULT implies neither.
     */
    DEFAULT(R.string.drawer_bg_default),
    IMAGE(R.string.drawer_bg_image),
    COLOR(R.string.drawer_bg_color),
}
