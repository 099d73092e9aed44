/*
 * Background sources behind launcher surfaces, each with a display-label string resource, listed
 * in declaration order.
 */
package com.elmedor.korelauncher.data.settings

import androidx.annotation.StringRes
import com.elmedor.korelauncher.R

/** What Kore renders behind the launcher surfaces. */
enum class BackgroundType(@param:StringRes val labelRes: Int) {
    SYSTEM_WALLPAPER(R.string.background_wallpaper),
    SOLID(R.string.background_solid),
    IMAGE(R.string.background_image),
    VIDEO(R.string.background_video),
}
