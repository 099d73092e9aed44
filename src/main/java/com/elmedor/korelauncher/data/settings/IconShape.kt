package com.elmedor.korelauncher.data.settings

import androidx.annotation.StringRes
import com.elmedor.korelauncher.R

/**
 * The clip/fill shape applied to icons.
 */
enum class IconShape(@StringRes val labelRes: Int) {
    /** Each app draws its own adaptive icon. */
    SYSTEM(R.string.shape_system),

    /** A perfect circle. */
    CIRCLE(R.string.shape_circle),

    /** A rounded rectangle — "soft-square". */
    ROUNDED_SQUARE(R.string.shape_rounded_square),

    /** iOS-style squircle. */
    SQUIRCLE(R.string.shape_squircle),

    /** A four-lobed clover. */
    CLOVER(R.string.shape_clover),

    /** A scalloped cookie. */
    COOKIE(R.string.shape_cookie),

    /** An organic blob. */
    BLOB(R.string.shape_blob),

    /** A rounded star. */
    STAR(R.string.shape_star),
}
