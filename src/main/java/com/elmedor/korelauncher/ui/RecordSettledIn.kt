package com.elmedor.korelauncher.ui

import com.elmedor.korelauncher.data.settings.LauncherSettings
import kotlinx.coroutines.delay

/**
 * Records that the user has stayed on the launcher for 90 seconds. Skipped
 * until [LauncherSettings.onboardingComplete] is set.
 */
internal suspend fun recordSettledIn(settings: LauncherSettings, viewModel: LauncherViewModel) {
	if (!settings.onboardingComplete) return
	// Suspends 90 seconds; if the coroutine is cancelled first, nothing gets recorded.
	delay(90_000L)
	viewModel.recordSettledIn()
}
