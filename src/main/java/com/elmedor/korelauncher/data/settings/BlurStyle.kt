/*
 * The three blur styles, each carrying only its label string resource.
 */
package com.elmedor.korelauncher.data.settings

import androidx.annotation.StringRes
import com.elmedor.korelauncher.R

/** Which blur treatment is used. */
enum class BlurStyle(@param:StringRes val labelRes: Int) {
    FROSTED(R.string.blur_style_frosted),
    ACRYLIC(R.string.blur_style_acrylic),
    MICA(R.string.blur_style_mica),
}
