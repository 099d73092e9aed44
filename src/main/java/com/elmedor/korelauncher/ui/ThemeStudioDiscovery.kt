/*
 * Marks the theme studio feature as discovered in the view model, but only while its screen is
 * showing.
 */
package com.elmedor.korelauncher.ui

import androidx.compose.runtime.MutableState
import com.elmedor.korelauncher.data.discovery.KoreFeature

internal class ThemeStudioDiscovery(
    private val viewModel: LauncherViewModel,
    private val showThemeStudioState: MutableState<Boolean>,
) {
    suspend fun run() {
        if (showThemeStudioState.value) viewModel.markFeatureDiscovered(KoreFeature.THEME_STUDIO)
    }
}
