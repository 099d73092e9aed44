/*
 * Reports WALLPAPER to the view model as discovered, but only while the wallpaper flag reads true.
 */
package com.elmedor.korelauncher.ui

import androidx.compose.runtime.MutableState

import com.elmedor.korelauncher.data.discovery.KoreFeature

fun markWallpaperDiscovered(viewModel: LauncherViewModel, showWallpaper: MutableState<Boolean>) {
    if (showWallpaper.value) {
        viewModel.markFeatureDiscovered(KoreFeature.WALLPAPER)
    }
}
