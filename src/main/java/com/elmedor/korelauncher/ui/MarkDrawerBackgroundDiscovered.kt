package com.elmedor.korelauncher.ui

import com.elmedor.korelauncher.data.discovery.KoreFeature
import com.elmedor.korelauncher.data.settings.DrawerBackgroundMode
import com.elmedor.korelauncher.data.settings.LauncherSettings

/** Marks DRAWER_BACKGROUND once the drawer background mode is not the default. */
internal suspend fun markDrawerBackgroundDiscovered(settings: LauncherSettings, viewModel: LauncherViewModel) {
	// Any mode other than DEFAULT marks the feature; keeping DEFAULT records nothing here.
	if (settings.drawerBackgroundMode != DrawerBackgroundMode.DEFAULT) {
		viewModel.markFeatureDiscovered(KoreFeature.DRAWER_BACKGROUND)
	}
}
