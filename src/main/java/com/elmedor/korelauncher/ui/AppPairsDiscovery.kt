/*
 * Reports APP_PAIRS to the view model as discovered, but only while the app pairs flag reads true.
 */
package com.elmedor.korelauncher.ui

import androidx.compose.runtime.MutableState

import com.elmedor.korelauncher.data.discovery.KoreFeature

fun markAppPairsDiscovered(viewModel: LauncherViewModel, showAppPairs: MutableState<Boolean>) {
    if (showAppPairs.value) {
        viewModel.markFeatureDiscovered(KoreFeature.APP_PAIRS)
    }
}
