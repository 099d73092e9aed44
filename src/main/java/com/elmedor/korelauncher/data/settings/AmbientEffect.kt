/*
 * Each ambient effect carries two string resources, a short label and a longer description, for
 * presenting the choice to the user.
 */
package com.elmedor.korelauncher.data.settings

import androidx.annotation.StringRes
import com.elmedor.korelauncher.R

/** Full-screen ambient particle effect. */
enum class AmbientEffect(@param:StringRes val labelRes: Int, @param:StringRes val descRes: Int) {
    /**
     * NONE is declared like the other effects, with both a label and a description.
     */
    NONE(R.string.ambient_none, R.string.ambient_none_desc),
    RAIN(R.string.ambient_rain, R.string.ambient_rain_desc),
    SNOW(R.string.ambient_snow, R.string.ambient_snow_desc),
    FIREFLIES(R.string.ambient_fireflies, R.string.ambient_fireflies_desc),
    EMBERS(R.string.ambient_embers, R.string.ambient_embers_desc),
    BUBBLES(R.string.ambient_bubbles, R.string.ambient_bubbles_desc),
    STARS(R.string.ambient_stars, R.string.ambient_stars_desc),
    PETALS(R.string.ambient_petals, R.string.ambient_petals_desc),
    METEORS(R.string.ambient_meteors, R.string.ambient_meteors_desc),
}
