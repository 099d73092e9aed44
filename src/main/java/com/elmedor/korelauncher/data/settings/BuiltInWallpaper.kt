package com.elmedor.korelauncher.data.settings

import androidx.annotation.DrawableRes

/** A wallpaper bundled inside the APK as a resource. */
data class BuiltInWallpaper(val key: String, @param:DrawableRes val resId: Int)
