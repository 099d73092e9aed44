package com.elmedor.korelauncher.ui

import com.elmedor.korelauncher.data.discovery.KoreFeature
import com.elmedor.korelauncher.data.settings.LauncherSettings

/**
 * Marks TEXT_COLORS once either label colour is set to something other
 * than `0L` or `0xFFFFFFFF`.
 */
internal suspend fun markTextColorsDiscovered(settings: LauncherSettings, viewModel: LauncherViewModel) {
	// Both 0 and opaque white (0xFFFFFFFF in ARGB) count as unset; any other value, including
	// other alphas, counts.
	val homeCustom = settings.homeLabelColorArgb != 0L && settings.homeLabelColorArgb != 0xFFFFFFFFL
	val drawerCustom = settings.drawerLabelColorArgb != 0L && settings.drawerLabelColorArgb != 0xFFFFFFFFL
	if (homeCustom || drawerCustom) viewModel.markFeatureDiscovered(KoreFeature.TEXT_COLORS)
}
