package com.elmedor.korelauncher.data.settings

import androidx.annotation.StringRes
import com.elmedor.korelauncher.R

/**
 * The look of the Kore app's own home-grid icon. [OFF] = the normal adaptive icon.
 */
enum class KoreIconStyle(@StringRes val labelRes: Int) {
    /**
     * OFF comes first, so it holds ordinal zero and is the first entries() value.
     */
    OFF(R.string.kore_icon_off),
    SOLID(R.string.kore_icon_solid),
    GRADIENT(R.string.kore_icon_gradient),
    AURORA(R.string.kore_icon_aurora),
    GLASS(R.string.kore_icon_glass),
    KNOCKOUT(R.string.kore_icon_knockout),
    MINIMAL(R.string.kore_icon_minimal),
}
