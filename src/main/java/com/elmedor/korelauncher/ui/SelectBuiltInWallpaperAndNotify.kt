/*
 * Sets a built-in wallpaper as both the launcher background and the system wallpaper for the
 * target, then records wallpaper discovery.
 */
package com.elmedor.korelauncher.ui

import com.elmedor.korelauncher.data.discovery.DiscoverySignal
import com.elmedor.korelauncher.data.discovery.KoreFeature
import com.elmedor.korelauncher.data.settings.BuiltInWallpaper
import com.elmedor.korelauncher.data.settings.BuiltInWallpapers
import com.elmedor.korelauncher.data.settings.WallpaperTarget

internal suspend fun selectBuiltInWallpaperAndNotify(
    viewModel: LauncherViewModel,
    wallpaper: BuiltInWallpaper,
    target: WallpaperTarget,
) {
    // The source is resolved once, so both wallpaper calls get the same value.
    val source = BuiltInWallpapers.sourceFor(wallpaper)
    viewModel.settingsRepository.setImageBackground(source)
    viewModel.settingsRepository.applySystemWallpaper(source, target)
    // Discovery is recorded only if both wallpaper calls return without throwing.
    viewModel.markFeatureDiscovered(KoreFeature.WALLPAPER)
    viewModel.recordDiscoverySignal(DiscoverySignal.WALLPAPER_CHANGED)
}
