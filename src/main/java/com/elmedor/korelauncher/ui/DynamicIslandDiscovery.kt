/*
 * Reports DYNAMIC_ISLAND to the view model as discovered, but only while the island flag reads
 * true.
 */
package com.elmedor.korelauncher.ui

import androidx.compose.runtime.MutableState

import com.elmedor.korelauncher.data.discovery.KoreFeature

fun markDynamicIslandDiscovered(viewModel: LauncherViewModel, showIsland: MutableState<Boolean>) {
    if (showIsland.value) {
        viewModel.markFeatureDiscovered(KoreFeature.DYNAMIC_ISLAND)
    }
}
