/*
 * Marks the themes feature as discovered with the view model only when the themes screen is
 * currently shown.
 */
package com.elmedor.korelauncher.ui

import androidx.compose.runtime.MutableState
import com.elmedor.korelauncher.data.discovery.KoreFeature

internal class ThemesDiscovery(
    private val viewModel: LauncherViewModel,
    private val showThemesState: MutableState<Boolean>,
) {
    suspend fun run() {
        if (showThemesState.value) viewModel.markFeatureDiscovered(KoreFeature.THEMES)
    }
}
