package com.elmedor.korelauncher.data.settings

import androidx.annotation.StringRes
import com.elmedor.korelauncher.R

/**
 * A user-selectable app font. [IMPORTED] applies a font file the user loaded from device storage.
 */
enum class FontChoice(@StringRes val labelRes: Int) {
    /**
     * Only a label resource is attached here; IMPORTED differs by relying on a font file the user
     * loaded.
     */
    PANCHANG(R.string.font_panchang),
    INTER(R.string.font_inter),
    MANROPE(R.string.font_manrope),
    LORA(R.string.font_lora),
    SPACE_GROTESK(R.string.font_space_grotesk),
    NUNITO(R.string.font_nunito),
    IMPORTED(R.string.font_imported),
}
