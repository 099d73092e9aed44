/*
 * The app-open animation styles, each mapped to the string resource that labels it.
 */
package com.elmedor.korelauncher.data.settings

import androidx.annotation.StringRes
import com.elmedor.korelauncher.R

/** App-open animation style. */
enum class AppOpenAnimation(@param:StringRes val labelRes: Int) {
    NONE(R.string.app_open_none),
    SETTLE(R.string.app_open_settle),
    CASCADE(R.string.app_open_cascade),
    MAGNETIC(R.string.app_open_magnetic),
    DEPTH(R.string.app_open_depth),
    SMART(R.string.app_open_smart),
}
