package com.elmedor.korelauncher.data.settings

import androidx.annotation.StringRes
import com.elmedor.korelauncher.R

/** How an opened folder is presented. */
enum class FolderOpenStyle(
    @StringRes val labelRes: Int,
) {
    /** The folder grid takes over the whole home space. */
    FULLSCREEN(R.string.folder_style_fullscreen),

    /** The folder opens in a popup overlay. */
    POPUP(R.string.folder_style_popup),
}
