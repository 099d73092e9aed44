/*
 * Records widget studio as a discovered feature through the view model whenever its screen state
 * reads as shown.
 */
package com.elmedor.korelauncher.ui

import androidx.compose.runtime.MutableState
import com.elmedor.korelauncher.data.discovery.KoreFeature

internal class WidgetStudioDiscovery(
    private val viewModel: LauncherViewModel,
    private val showWidgetStudioState: MutableState<Boolean>,
) {
    suspend fun run() {
        if (showWidgetStudioState.value) viewModel.markFeatureDiscovered(KoreFeature.WIDGET_STUDIO)
    }
}
