/*
 * Three folder-opening animations, each paired with a label string resource; declaration order
 * fixes their ordinals.
 */
package com.elmedor.korelauncher.data.settings

import androidx.annotation.StringRes
import com.elmedor.korelauncher.R

/** How a folder opens. */
enum class FolderAnimation(@StringRes val labelRes: Int) {
    MORPH(R.string.folder_anim_morph),
    CARD_SPREAD(R.string.folder_anim_cards),
    HELIX(R.string.folder_anim_helix),
}
