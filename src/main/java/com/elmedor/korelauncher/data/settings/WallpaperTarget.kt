package com.elmedor.korelauncher.data.settings

import com.elmedor.korelauncher.R

/** Which screen the wallpaper is drawn behind. */
enum class WallpaperTarget(val labelRes: Int) {
    /**
     * Stored by name; an unknown or renamed entry reads back as HOME.
     */
    HOME(R.string.wallpaper_target_home),
    LOCK(R.string.wallpaper_target_lock),
    BOTH(R.string.wallpaper_target_both),
}
